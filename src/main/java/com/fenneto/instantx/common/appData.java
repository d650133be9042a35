/*
 * Holds process-wide session state in mutable statics: the in-use and alternate server addresses
 * and ports, the logged-in user and type, plan lists, station details and balance. useIp1() copies
 * the first server pair into the in-use pair.
 */
package com.fenneto.instantx.common;

import com.alverel.packinfo.PlanInfo;
import com.fenneto.instantx.net.HttpManager;

import java.util.List;

public class appData {

	// 标识字符串
	public static final String logoInName = "logoinname";

	 public static final String defaultPort = "38276";

	public static String usingServerIpAddress = "";
	public static String usingServerPort = defaultPort;
	
	public static String serverIpAddress_1 = "";
	public static String serverPort_1 = defaultPort;

	public static String serverIpAddress_2 = "";
	public static String serverPort_2 = "44293";

	// 登錄用戶
	public static String username = "";

	// 用戶類型
	// 1：彩票操作員
	// 2：銷售點
	public static int user_type = 1;
	public static int dev_type = 4;

	// 所有經銷商可售的票倉信息
	public static List<PlanInfo> allPlanAndBatchs = null;
	// 所有經銷商 自己可訪問的票倉信息
	public static List<PlanInfo> allPlans = null;
	
	// 投注站代码
	public static String stationCode = "";
	// 投注站名称
	public static String stationName = "";
	// 余额信息
	public static long balance = 0;
	
	/**
	 * Clears HttpManager state and the login values, setting user_type back to 1. It leaves the
	 * server, station and dev_type fields as they are.
	 */
	public static void reset()
	{
		HttpManager.reset();
		user_type = 1;
		allPlanAndBatchs = null;
		allPlans = null;
		username = "";
		balance = 0;
	}
	
	public static void useIp1()
	{
		usingServerIpAddress= serverIpAddress_1;
		usingServerPort = serverPort_1;		
	}
	
}
