/*
 * Parses a scanned code string into a PackInfo for a crate, a pack or a single ticket, and picks
 * the unit by the length of the trimmed input. The public entry point stores the trimmed code in
 * transCode, and the private parser for that unit then slices fixed character ranges from it.
 * Ticket counts, face value and group size come from the PlanInfo given to the constructor. The
 * batch code is always the factory's fixed TC default, never a value read from the input.
 */
package com.alverel.packinfo;

public class TCPrinterHandler implements PackUnitHandle{

	private String transCode;
	/**
	 * Each length is the character count of a sample layout string: 16 for a crate, 20 for a pack
	 * and 31 for a ticket with its safety code. The sample strings serve only to measure that
	 * count.
	 */
	private int TRUNK_LEN = "1JJGGGGBBBBBBB1C".length();
	private int TICKET_LEN = "JJGGGGFPPPPPPPPTTTCC".length();
	private int SAFECODE_LEN = "JJGGGGFPPPPPPPPTTTCCVVVVVVVVCCC".length();
	private String DEFAULT_BATCHNO= PackHandleFactory.TCDefaultBatch;

	private int planCodePos = 3;
	private int planCodeLen =4;

	private int boxCodePos = 7;
	private int boxCodeLen =7;
	
	private int packCodeOfTicketPos = 7;
	private int packCodeOfTicketLen =8;
	private int ticketCodeOfTicketPos = 15;
	private int ticketCodeOfTicketLen =3;
	
	private int packOfSafeCodePos = 7;
	private int packOfSafeCodeLen = 8;
	
	private int ticketOfSafeCodePos = 15;
	private int ticketOfSafeCodeLen = 3;
	
	private int safeCodeOfSafeCodePos = 20;
	private int safeCodeOfSafeCodeLen = 11;
	private PlanInfo planInfo ;
	
	public TCPrinterHandler(PlanInfo p){
		planInfo = p;
	}
	
	@Override
	public PackInfo getPackInfo(String trancode) {
		PackInfo info = null;
		// Stored before any check because the private parsers read transCode rather than take a
		// parameter. Each call overwrites the value left by the call before it.
		transCode = trancode.trim();
		if(trancode.isEmpty()){
			return info;
		}
		// The length is measured on the trimmed text, which the parsers slice as transCode. A
		// length matching no layout returns null.
		int len = trancode.trim().length();
		if(len == TRUNK_LEN){
			info = this.getTrunkInfo();
		}else if(len == TICKET_LEN || len ==TICKET_LEN-2){
			info = this.getPackageInfo();
		}else if(len == SAFECODE_LEN){
			info = this.getSafeCodeInfo();
		}
		return info;
	}

	@Override
	public PackInfo getPayoutPackInfo(String trancode) {
		
		PackInfo info = null;
		transCode = trancode.trim();
		if(trancode.isEmpty()){
			return info;
		}
		int len = trancode.trim().length();
		
		// Payout accepts only ticket codes, of 31 or 29 characters; with 29, the safety code taken
		// from index 20 to the end is 9 characters long.
		if(len == SAFECODE_LEN || len == SAFECODE_LEN-2){
			info = this.getSafeCodeInfo();
		}
		return info;
	}
	
	private PackInfo getTrunkInfo(){
		
		PackInfo pi = new PackInfo();
		pi.setPackUnit(EunmPackUnit.Trunck);
		String tmpStr = "";
		pi.setFirstPkgCode(tmpStr);//空白
		tmpStr = transCode.substring(planCodePos, planCodePos+planCodeLen);
		pi.setPlanCode(tmpStr);

		pi.setBatchCode(DEFAULT_BATCHNO);
		
		tmpStr = transCode.substring(boxCodePos, boxCodePos+boxCodeLen);
		pi.setPackUnitCode(tmpStr);
		// Throws NumberFormatException if the seven crate characters are not all digits.
		int boxseq = Integer.parseInt(tmpStr);
		
		int packnum = this.planInfo.getPacksNumPerTruck();
		int ticketnum = this.planInfo.getTicketsNumPerPackage();
		if(planInfo!=null){
			// Group number is the ceiling of the crate's cumulative ticket count over tickets per
			// group. Example: crate 3 × 10 packs × 50 tickets = 1500 with 1000 per group gives
			// quotient 1, remainder 500, so group 2.
			int vtmp = (boxseq * packnum*ticketnum)%(planInfo.getTicketsNumPerGroup());
			int tmpInt = (boxseq * packnum*ticketnum)/(planInfo.getTicketsNumPerGroup());
			if(vtmp!=0){
				tmpInt++;
			}
			pi.setGroupCode(""+tmpInt);
		}
		pi.setTicketNum(packnum * ticketnum);

		pi.setAmount(pi.getTicketNum()*planInfo.getFaceValue());
		
		return pi;
	}
	
	private PackInfo getBoxInfo(){
		return null;
	}
	private PackInfo getPackageInfo(){
		
		PackInfo pi = new PackInfo();
		pi.setPackUnit(EunmPackUnit.pkg);
		String tmpStr = "";
		// The plan code is read from index 2 here, not from planCodePos (3) as in the crate
		// parser.
		tmpStr = transCode.substring(2, planCodeLen+2);
		pi.setPlanCode(tmpStr);
		//批次写死
		pi.setBatchCode(DEFAULT_BATCHNO);
		
		tmpStr = transCode.substring(packCodeOfTicketPos, packCodeOfTicketPos+packCodeOfTicketLen);
		pi.setPackUnitCode(tmpStr);
		pi.setFirstPkgCode(tmpStr);

		pi.setTicketNum(planInfo.getTicketsNumPerPackage());
		pi.setAmount(pi.getTicketNum()*planInfo.getFaceValue());
		
		return pi;
	}
	private PackInfo getPackageTicketInfo(){
		
		PackInfo pi = new PackInfo();
		pi.setPackUnit(EunmPackUnit.pkg);
		String tmpStr = "";
		tmpStr = transCode.substring(planCodePos, planCodePos+planCodeLen);
		pi.setPlanCode(tmpStr);
		//批次写死
		pi.setBatchCode(DEFAULT_BATCHNO);
		
		tmpStr = transCode.substring(packCodeOfTicketPos, packCodeOfTicketPos+ packCodeOfTicketLen);
		pi.setFirstPkgCode(tmpStr);
		int pcode = Integer.parseInt(tmpStr);
		
		tmpStr = transCode.substring(ticketCodeOfTicketPos, ticketCodeOfTicketPos + ticketCodeOfTicketLen);
		pi.setPackUnitCode(tmpStr);

		pi.setTicketNum(1);
		pi.setAmount(pi.getTicketNum()*planInfo.getFaceValue());
		if(planInfo!=null){
			int vtmp = (planInfo.getTicketsNumPerPackage()*pcode)%(planInfo.getTicketsNumPerGroup());
			int tmpInt = (planInfo.getTicketsNumPerPackage()*pcode)/(planInfo.getTicketsNumPerGroup());
			if(vtmp!=0){
				tmpInt++;
			}
			pi.setGroupCode(""+tmpInt);
		}
		return pi;
	}
	
	private PackInfo getSafeCodeInfo(){
		
		PackInfo pi = new PackInfo();
		pi.setPackUnit(EunmPackUnit.ticket);
		String tmpStr = "";
		//第一步截取4位剧本
		tmpStr = transCode.substring(2, planCodeLen+2);
		pi.setPlanCode(tmpStr);
		//批次写死
		pi.setBatchCode( DEFAULT_BATCHNO); 
		//父包号 显示用
		tmpStr = transCode.substring(7, packOfSafeCodeLen+7);
		pi.setFirstPkgCode(tmpStr);
		
		//16–18位票号
		tmpStr = transCode.substring(15, ticketOfSafeCodeLen+15);
		pi.setPackUnitCode(tmpStr);
		
		
		pi.setTicketNo(tmpStr);
		
		//21位起为奖金验证码
		tmpStr = transCode.substring(20);
		pi.setSafetyCode(tmpStr);
		pi.setShowSign(pi.getSplitString(pi.getFirstPkgCode(),pi.getTicketNo()));

		// The pre-pay part is the first 18 characters and the affix part starts at 20, so
		// characters 18 and 19 belong to neither part.
		tmpStr = transCode.substring(0,18);
		pi.setPrePay(tmpStr);
		
		tmpStr = transCode.substring(20);
		pi.setAffixPay(tmpStr);
		
		pi.setTicketNum(1);
		pi.setAmount(pi.getTicketNum()*planInfo.getFaceValue());
		return pi;
	}
}
