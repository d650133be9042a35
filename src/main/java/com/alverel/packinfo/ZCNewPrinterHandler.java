/*
 * Parses a scanned code into a PackInfo for a crate, a pack or a ticket with its safety code, and
 * picks the layout by the trimmed length of the input. getPackInfo or getPayoutPackInfo stores the
 * trimmed code in transCode, and the chosen private parser then slices fixed ranges from it,
 * reading plan and batch codes straight from the code. Face value and group size come from the
 * constructor. The PlanInfo constructor fixes the batch's first crate at 1. The four-value
 * constructor never sets planInfo, so the parsers' planInfo-based steps do not apply to objects it
 * builds: a pack gets no group, ticket count or amount.
 */
package com.alverel.packinfo;

public class ZCNewPrinterHandler implements PackUnitHandle{

	/**
	 * Each length is the character count of a sample code in that layout; for example, the ticket
	 * sample is 20 characters and the safety-code sample is 30.
	 */
	private int TRUNK_LEN = "P000216002000031001001000010000001000500151228000020112.3bzp001".length();
	private int BOX_LEN = "J00011490100510010000000010000020".length();
	private int TICKET_LEN = "P0002160020000000119".length();
	private int SAFECODE_LEN = "P00021600200000001199004720871".length();
	
	private String transCode = "";
	private String planCode = "";
	/**
	 * Multiplied by the ticket count to give every parsed unit's amount.
	 */
	private long amountPerTicket = 0;
	/**
	 * Subtracted from the crate number, so crate numbering counts from the batch's first crate
	 * when the group is computed.
	 */
	private int firstTrunkCodeOfBatch =0;
	private int totalTicketNumOfGroup =0 ;
	private int planCodePos = 0;
	private int planCodeLen =5;

	/**
	 * Positions at fields ending in Pos, with lengths in the matching Len fields, index into the
	 * crate layout unless the name says box, ticket or safe code.
	 */
	private int batchCodePos = 5;
	private int batchCodeLen =5;
	private int boxCodePos = 10;
	private int boxCodeLen =5;
	//求每箱的包数
	private int packNumPerBoxPos = 15;
	private int packNumPerBoxLen = 3;
	//求每包的票数
	private int ticketNumPerPackPos = 18;
	private int ticketNumPerPackLen =3;
	//求每个大组的箱数
	private int trunkNumPerGroupPos = 25;
	private int trunkNumPerGroupLen =4;
	//每个大组的首个箱号
	private int firstTrunkPerGroupPos = 29;
	private int firstTrunkPerGroupLen =5;
	//每个箱的首个包号 
	private int firstPkgOfTrunkPos = 46;
	private int firstPkgOfTrunkLen =7;
	
	//箱内包数
	private int boxNumPerTrunkPos = 10;
	private int boxNumPerTrunkLen =3;
	//箱的总包数
	private int boxPkgNumPerTrunkPos = 13;
	private int boxPkgNumPerTrunkLen =3;
	//箱的首包号
	private int boxStartPackCodePos = 19;
	private int boxStartPackCodeLen =7;
	//箱的末包号
	private int boxEndPackCodePos = 26;
	private int boxEndPackCodeLen =7;
	//箱中的单包票数
	private int ticketNumPerPackOfBoxPos = 16;
	private int ticketNumPerPackOfBoxLen =3;
	
	private int packCodeOfTicketPos = 10;
	private int packCodeOfTicketLen =7;
	private int ticketCodeOfTicketPos = 17;
	private int ticketCodeOfTicketLen =3;
	
	private int packOfSafeCodePos = 10;
	private int packOfSafeCodeLen = 7;
	
	private int ticketOfSafeCodePos = 17;
	private int ticketOfSafeCodeLen = 3;
	
	private int safeCodeOfSafeCodePos = 20;
	private int safeCodeOfSafeCodeLen = 10;
	private PlanInfo planInfo ;
	//构造方法把计算组号相关数据传过来
	public ZCNewPrinterHandler(PlanInfo p){
		this.planCode = p.getPlanCode();
		this.amountPerTicket = p.getFaceValue();
		// The PlanInfo constructor always fixes the batch's first crate at 1 and leaves
		// totalTicketNumOfGroup at 0.
		this.firstTrunkCodeOfBatch = 1;
		this.planInfo = p;
	}
	//板料号，单票金额，批次的起始箱号，计算组号用的票数
	public ZCNewPrinterHandler(String planCode ,long amountPerTicket,int batchFirstTrunkCode,int totalTicketNumOfGroup){
		this.planCode = planCode;
		this.amountPerTicket =amountPerTicket;
		this.firstTrunkCodeOfBatch = batchFirstTrunkCode;
		this.totalTicketNumOfGroup = totalTicketNumOfGroup;
		
	}
	@Override
	public PackInfo getPackInfo(String trancode) {
		PackInfo info = null;
		transCode = trancode.trim();
		if(trancode.isEmpty()){
			return info;
		}
		int len = trancode.trim().length();
		// Tested in order. A length matching no layout returns null, and so does the box length,
		// because getBoxInfo returns null.
		if(len == TRUNK_LEN){
			info = this.getTrunkInfo();
		}else if(len == BOX_LEN){
			info = this.getBoxInfo();
		}else if(len == TICKET_LEN){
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
		
		// Payout accepts only the full 30-character safety-code layout.
		if(len == SAFECODE_LEN){
			info = this.getSafeCodeInfo();
		}
		return info;
	}
	
	private PackInfo getTrunkInfo(){
		
		PackInfo pi = new PackInfo();
		pi.setPackUnit(EunmPackUnit.Trunck);
		String tmpStr = "";
		tmpStr = transCode.substring(planCodePos, planCodePos+planCodeLen);
		pi.setPlanCode(tmpStr);
		tmpStr = transCode.substring(batchCodePos, batchCodePos+batchCodeLen);
		pi.setBatchCode(tmpStr);
		
		tmpStr = transCode.substring(boxCodePos, boxCodePos+boxCodeLen);
		pi.setPackUnitCode(tmpStr);
		int boxseq = Integer.parseInt(tmpStr);
		
		Integer.parseInt(transCode.substring(trunkNumPerGroupPos,  trunkNumPerGroupPos + trunkNumPerGroupLen));
		Integer.parseInt(transCode.substring(firstTrunkPerGroupPos,  firstTrunkPerGroupPos + firstTrunkPerGroupLen));
		
		tmpStr = transCode.substring(firstPkgOfTrunkPos, firstPkgOfTrunkPos + firstPkgOfTrunkLen);
		pi.setFirstPkgCode(tmpStr);
		// Packs per crate and tickets per pack are read from the crate code itself, not from
		// planInfo.
		int packnum = Integer.parseInt(transCode.substring(packNumPerBoxPos, packNumPerBoxPos+packNumPerBoxLen));
		int ticketnum = Integer.parseInt(transCode.substring(ticketNumPerPackPos, ticketNumPerPackPos+ticketNumPerPackLen));
		
		if(planInfo!=null){
			// The group is the ceiling of the tickets up to and including this crate over tickets
			// per group. Example: crate 5, first crate 1, 10 packs × 100 tickets = 5000 with 2000
			// per group gives 3; an exact 4000 gives 2.
			int tmpInt = ((boxseq - firstTrunkCodeOfBatch+1) * packnum*ticketnum + planInfo.getTicketsNumPerGroup() - 1)/(planInfo.getTicketsNumPerGroup());
			pi.setGroupCode(""+tmpInt);
		}
		pi.setTicketNum(packnum * ticketnum);
		pi.setAmount(pi.getTicketNum()*amountPerTicket);
		
		return pi;
	}
	
	private PackInfo getBoxInfo(){
		return null;
	}
	private PackInfo getPackageInfo(){
		
		PackInfo pi = new PackInfo();
		pi.setPackUnit(EunmPackUnit.pkg);
		String tmpStr = "";
		tmpStr = transCode.substring(planCodePos, planCodePos+planCodeLen);
		pi.setPlanCode(tmpStr);
		tmpStr = transCode.substring(batchCodePos, batchCodePos+batchCodeLen);
		pi.setBatchCode(tmpStr);
		
		tmpStr = transCode.substring(packCodeOfTicketPos, packCodeOfTicketPos+packCodeOfTicketLen);
		pi.setPackUnitCode(tmpStr);
		
		// Throws NumberFormatException if the seven pack characters are not all digits.
		int pcode = Integer.parseInt(tmpStr);
		
		if(planInfo!=null){
			pi.setTicketNum(planInfo.getTicketsNumPerPackage());
			pi.setAmount(pi.getTicketNum()*amountPerTicket);
			// Ceiling of ticketsPerPackage × packCode over tickets per group. Example: pack 7 × 50
			// = 350 with 200 per group gives 1 remainder 150, so group 2.
			int vtmp = (planInfo.getTicketsNumPerPackage()*pcode)%(planInfo.getTicketsNumPerGroup());
			int tmpInt = (planInfo.getTicketsNumPerPackage()*pcode)/(planInfo.getTicketsNumPerGroup());
			if(vtmp!=0){
				tmpInt++;
			}
			pi.setGroupCode(""+tmpInt);
		}
		return pi;
	}
	private PackInfo getPackageTicketInfo(){
		
		PackInfo pi = new PackInfo();
		pi.setPackUnit(EunmPackUnit.pkg);
		String tmpStr = "";
		tmpStr = transCode.substring(planCodePos, planCodePos+planCodeLen);
		pi.setPlanCode(tmpStr);
		tmpStr = transCode.substring(batchCodePos, batchCodePos+batchCodeLen);
		pi.setBatchCode(tmpStr);
		
		tmpStr = transCode.substring(packCodeOfTicketPos, packCodeOfTicketPos+ packCodeOfTicketLen);
		pi.setFirstPkgCode(tmpStr);
		
		tmpStr = transCode.substring(ticketCodeOfTicketPos, ticketCodeOfTicketPos + ticketCodeOfTicketLen);
		pi.setPackUnitCode(tmpStr);

		pi.setTicketNum(1);
		pi.setAmount(pi.getTicketNum()*amountPerTicket);

		return pi;
	}
	
	private PackInfo getSafeCodeInfo(){
		
		PackInfo pi = new PackInfo();
		pi.setPackUnit(EunmPackUnit.ticket);
		String tmpStr = "";
		tmpStr = transCode.substring(planCodePos, planCodePos+planCodeLen);
		pi.setPlanCode(tmpStr);
		tmpStr = transCode.substring(batchCodePos, batchCodePos+batchCodeLen);
		pi.setBatchCode(tmpStr);
		//父包号 显示用
		tmpStr = transCode.substring(packOfSafeCodePos, packOfSafeCodePos+packOfSafeCodeLen);
		pi.setFirstPkgCode(tmpStr);
		
		//18–20位票号
		tmpStr = transCode.substring(ticketOfSafeCodePos, ticketOfSafeCodePos+ticketOfSafeCodeLen);
		pi.setPackUnitCode(tmpStr);
		
		
		pi.setTicketNo(tmpStr);
		
		//21–30位奖金验证码
		tmpStr = transCode.substring(safeCodeOfSafeCodePos, safeCodeOfSafeCodePos + safeCodeOfSafeCodeLen);
		pi.setSafetyCode(tmpStr);
		pi.setShowSign(pi.getSplitString(pi.getFirstPkgCode(),pi.getTicketNo()));
		// The split point is the safety code's start, so pre-pay holds plan, batch, pack and
		// ticket (indexes 0–19) and affix-pay holds everything from index 20.
		int prelen = safeCodeOfSafeCodePos ;
		tmpStr = transCode.substring(0,prelen);
		pi.setPrePay(tmpStr);
		
		tmpStr = transCode.substring(prelen);
		pi.setAffixPay(tmpStr);

		pi.setTicketNum(1);
		pi.setAmount(pi.getTicketNum()*amountPerTicket);

		return pi;
	}
}
