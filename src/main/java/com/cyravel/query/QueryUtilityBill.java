/*
 * Fetches a customer's utility bills from an external property system by HTTP POST, keeps them in
 * UtilityBillInf tied to an order number that STPPRDINF also tracks, and later posts payment
 * notices back. The query entry points read a reply that must start with "OK". They cut off the
 * first three characters and the last one, then split the rest on "}," into one-object JSON
 * strings that are parsed one at a time. Results go back as an int code plus Etf context fields.
 * The database helpers signal failure only by setting RSPCOD/RSPMSG, so their callers carry on
 * after a failed statement.
 */
package com.cyravel.query;

import com.json.JsonHelper;
import com.tangdi.production.prvmng.http.client.HttpRequestClient;
import com.tangdi.production.prvmng.http.client.HttpResp;
import com.util.DateUtils;

import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.json.JSONArray;
import org.json.JSONException;

import tangdi.atc.Atc;
import tangdi.engine.context.DB;
import tangdi.engine.context.Etf;
import tangdi.engine.context.Log;

public class QueryUtilityBill extends HttpRequestClient{

	/**
	 * One shared static client sends every POST here; the static methods never use the inherited
	 * instance.
	 */
	private static HttpRequestClient client = new HttpRequestClient();
	private static JsonHelper json = new JsonHelper();
	/**
	 * Supplies the month-end date and the current date and time for ChoiceTimeLine.
	 */
	private static DateUtils date = new DateUtils(); 
	
	
	/* *******逻辑说明************************************** 
	 * 函数目的：判断交易时间，每个月最后一天到达系统配置的时间点后不允许交易
	 * TimeLine ：系统参数配置的时间点（HHmm）
	 * 返回参数：0表示可以执行下面操作，1表示报错，不能执行下面操作
	 */	
	@Named("ChoiceTimeLine")
	public static int ChoiceTimeLine(@Named("time_line") String time_line) {		
		
		// time_line must be at least four characters in HHmm form; a shorter value makes substring
		// throw, and null throws before any check.
		String TimeLine=time_line;
		// Display form only, for example "2230" becomes "22:30"; the comparison below uses the raw
		// digits.
		String TimeLineShow=TimeLine.substring(0,2)+":"+TimeLine.substring(2,4);//把时分中间增加：
		String LastDay=date.getLastDayOfCurrMonth();//当月最后天
		Log.info("当月最后一天为："+LastDay, new Object[0]);
		String NowDay=date.getToday("yyyyMMdd");//获取当前日期
		Log.info("当前日期为："+NowDay, new Object[0]);
		String NowTime=date.getNow("HHmm");//获取当前时间
		Log.info("当前时间为："+NowTime, new Object[0]);
		
		// Passes when today's yyyyMMdd string ends with whatever getLastDayOfCurrMonth returns, so
		// either a bare day number or a full date matches.
		if(NowDay.endsWith(LastDay)){//判断是不是当月最后一天
			Log.info("当前日期为该月最后一天，需要判断交易时间", new Object[0]);
			// Both HHmm values are compared as integers, for example "0930" becomes 930 and "2200"
			// becomes 2200.
			int NowTime1=Integer.parseInt(NowTime);
			int TimeLine1=Integer.parseInt(TimeLine);
			// The cutoff is inclusive: at exactly the configured minute, for example 2200 against
			// 2200, the method returns 1.
			if(NowTime1<TimeLine1){
				Log.info("交易时间在晚"+TimeLineShow+"前，可以执行交易", new Object[0]);
				return 0;
			}else{
				Log.info("交易时间在晚"+TimeLineShow+"后，不可以执行交易", new Object[0]);
				return 1;
			}
			
		}else{
			Log.info("当前日期非该月最后一天，不需要判断交易时间", new Object[0]);
			return 0;
		}
	}
	
	
	
		/*
		 * 函数说明：查询账单信息，前台传递客户代码，客户名称，证件代码，账期起始时间，账期截止时间，截止日期
		 * 再把这些信息发送给物业系统，查询客户账单信息
		 * 拆解物业返回的json数据，逐条插入或更新账单表
		 * 返回参数：0--成功，1--物业系统返回错误，2--请求或处理异常
		 * */
	
	
	@Named("QueryUtilityBillInfo")
	public static int QueryUtilityBillInfo(@Named("cus_code") String cus_code,
			                               @Named("cus_name") String cus_name,
			                               @Named("idcard") String idcard,
			                               @Named("periodbegin") String periodbegin,
			                               @Named("periodend") String periodend,
			                               @Named("feeend") String feeend,
			                               @Named("BillUrl") String BillUrl)
	{
		// PRONO becomes Bill_PrdOrdNo on every bill row that ParseJson inserts or re-links.
		String cust_id=Etf.getChildValue("USERID");//登录客户号
		String proNo=Etf.getChildValue("PRONO");//交易流水
		
		Map<String,String> data = new HashMap<String,String>();
		data.put("cus_code", cus_code);
		data.put("cus_name", cus_name);
		data.put("idcard", idcard);
		data.put("periodbegin", periodbegin);
		data.put("periodend", periodend);
		data.put("feeend", feeend);
	
		try{	
				// The name is posted as given here, while QueryUtilityBillInfoPro URL-encodes it
				// first.
				HttpResp resp = client.sendPost(BillUrl, data);
		
				String result = resp.getContent();
				Log.info("物业系统返回参数:"+result, new Object[0]);
				
				// A reply shorter than two characters, or null content, throws here and ends in
				// the catch that returns 2.
				if("OK".equals(result.substring(0,2))){//物业系统响应码为OK
					Log.info("物业系统返回数据正确", new Object[0]);
					// Assumes a three-character prefix such as "OK[" and one trailing character
					// such as "]". For OK[{"a":1},{"a":2}] this stores {"a":1},{"a":2}.
					Etf.setChildValue("RspRightDate", result.substring(3, result.length()-1));
					// Adding "," lets every object, including the last, end in "},", so the split
					// gives {"a":1 and {"a":2. Any object whose text itself contains "}," is cut
					// in the wrong place.
					String DataList = result.substring(3, result.length()-1)+",";//拼装解析json
					String Data[]=DataList.split("\\},");
					for(int i=0;i<=Data.length-1;i++){
						// Puts back the "}" removed by the split. For an empty list "OK[]" the
						// only piece is ",", which becomes ",}" and fails to parse, so the method
						// returns 2.
						String DataCut=Data[i]+"}";
						// A parse error or a missing field stops the loop, leaving earlier rows
						// already written, and the method still returns 2.
						ParseJson(DataCut, cust_id,cus_name,idcard,proNo);//插入或者更新数据库
					}
					return 0;
				}else{//物业系统响应码为非OK
					Log.info("物业系统返回数据错误", new Object[0]);	
					Etf.setChildValue("RspErrorDate", result.substring(3, result.length()-1));
					return 1;
				}	
		}catch(Exception e){ 
			// Every failure, including one after partial database writes, collapses to 2 with
			// nothing logged.
			return 2; 
		} 
	}
	
	
	
	/*
	 * 函数说明：先将请求发送给物业，根据返回结果与数据库保存的进行比对，如果结果相同，则不需要进行操作，直接返回前台。
	 * 如果结果不同则进行更新操作。（更新时删除原有记录，再添加新纪录）
	 * */
	@Named("QueryUtilityBillInfoPro")
	public static int QueryUtilityBillInfoPro(@Named("cus_name") String cus_name,
			                               @Named("idcard") String idcard,
			                               @Named("periodbegin") String periodbegin,
			                               @Named("periodend") String periodend,
			                               @Named("feeend") String feeend,
			                               @Named("BillUrl") String BillUrl)
	{
		String cust_id=Etf.getChildValue("USERID");//登录客户号
		String proNo=Etf.getChildValue("PRONO");//交易流水
		
		// Local rows are matched on Bill_period equal to the period end sent to the property
		// system.
		String period=periodend;
		Map<String,String> data = new HashMap<String,String>();
		// The single-argument URLEncoder.encode uses the platform default charset.
		data.put("cus_name", URLEncoder.encode(cus_name));
		data.put("idcard", idcard);
		data.put("periodbegin", periodbegin);
		data.put("periodend", periodend);
		data.put("feeend", feeend);
		
	
		try{	
			HttpResp resp = client.sendPost(BillUrl, data);
	
			String result = resp.getContent();
			Log.info("物业系统返回参数:"+result, new Object[0]);
			
			// Returns one group per order number, counting only active ('00') rows for this
			// customer, name and period. The aliases come back through Etf as COUNT and
			// ORIPRDORDNO.
			String QryUtilityBillInf="Select Count(T.Bill_prdordno) As Count ,T.Bill_prdordno As Oriprdordno From Utilitybillinf T Where T.Bill_cust_id =? And T.Bill_cust_name =? And T.Bill_period =? And T.Bill_status ='00' Group By (Bill_cust_id,Bill_cust_name,Bill_period,Bill_prdordno)";
			Log.info("查询本地信息sql语句  QryUtilityBillInf："+QryUtilityBillInf, new Object[0]);
			// Per the log text, ReadRecord gives 0 when found, -1 on failure and 2 when there is
			// no data. The remote reply is only looked at after this.
			int iRes=Atc.ReadRecord(QryUtilityBillInf,cust_id,cus_name,period);
			Log.info("本地数据库返回参数【0-成功  -1-失败  2-没有数据】:"+iRes, new Object[0]);
			// A local read failure returns 2 even when the property system answered correctly.
			if(iRes==-1){//数据库查询出错--数据库访问失败
				return 2;
			}
				
			if("OK".equals(result.substring(0,2))){//物业系统响应码为OK
				
				// Only the exact text "OK[]" means the remote side has no bills. Any other OK
				// reply is treated as a bill list.
				if("OK[]".equals(result)){//物业系统响应码为OK，物业系统没有该客户信息
					if(iRes==0){//数据库有该客户账单信息		
						Log.info("本地有数据物业系统没有数据", new Object[0]);
						String oriPrdordno=Etf.getChildValue("ORIPRDORDNO");
						
						// Here local rows are soft-deleted by setting status 11, whereas the
						// replacement paths below delete them outright.
						UpdUtilityBillInfo(period,cust_id,cus_name,oriPrdordno);//修改bill表记录状态为删除态11
						
						CancelPrdInfo(oriPrdordno);//作废stpprdinf表中的该笔订单

						return 0;
					}else {//数据库没有该客户账单信息――三方系统无信息，本地数据库也无信息
						Log.info("本地没有数据物业系统也没有数据", new Object[0]);
						// Both sides empty shares return code 2 with a failure, so callers cannot
						// tell the two apart.
						return 2; }
				}else{//物业系统返回了账单数据
					if(iRes==0){//数据库有该客户账单信息--检查返回条数和登记簿条数是否一致――更新
						Log.info("本地有数据物业系统有数据", new Object[0]);
						String count=Etf.getChildValue("COUNT");//库内数据数目
						String oriPrdordno=Etf.getChildValue("ORIPRDORDNO");//数据库内订单号数据
						
						Etf.setChildValue("RspRightDate", result.substring(3, result.length()-1));
						String DataList = result.substring(3, result.length()-1)+",";
						String Data[]=DataList.split("\\},");
						Log.info("条数："+Data.length+"==="+count, new Object[0]);
						// Compares the number of remote bills with the local row count. For
						// example, three remote bills against COUNT "2" triggers a full replace. A
						// null COUNT throws NumberFormatException and returns 2.
						if(Data.length!=Integer.valueOf(count)){//返回条数与库内条数不相同――入库
							// Replacement order: remove the old rows, cancel the old order, then
							// insert every remote bill under the current PRONO. Errors in the
							// first two steps only set RSPCOD, so the insert still runs.
							DeteleUtilityBillInfo(period,cust_id,cus_name,oriPrdordno);//删除原账单记录
							
							CancelPrdInfo(oriPrdordno);//作废stpprdinf表中的该笔订单
							
							InsUtilityBillInfo(result,cust_id,idcard,proNo);//入库

							return 0;
						}else{//返回条数与库内条数相同--解析返回json，比对库内信息
							// With equal counts, CheckJson returns 1 when any remote bill has no
							// exactly matching active local row.
							int res=CheckJson(Data,cust_id,cus_name,idcard,proNo);//解析返回json，比对库内信息
					
							Log.info("返回参数："+res, new Object[0]);
							
							if(res==1){//保存内容不同――进行删除、更新操作
								DeteleUtilityBillInfo(period,cust_id,cus_name,oriPrdordno);//删除原账单记录
								
								CancelPrdInfo(oriPrdordno);//作废stpprdinf表中的该笔订单
								
								InsUtilityBillInfo(result,cust_id,idcard,proNo);//入库
							}
							// Reached both after a replacement and when nothing changed, so 0 does
							// not tell whether data was rewritten.
							return 0;//保存内容相同――不操作，返回前台显示
						}				
					}else {//数据库没有该客户账单信息――三方系统有信息，本地数据库无信息==》入库
						Log.info("本地没有数据物业系统有数据", new Object[0]);
						InsUtilityBillInfo(result,cust_id,idcard,proNo);
						return 0;
					}	
				}				
			}else{//物业系统响应码为非OK
				Log.info("物业系统返回数据错误", new Object[0]);	
				// For a non-OK reply, the text from index 3 up to but not including the last
				// character is kept as the error detail.
				Etf.setChildValue("RspErrorDate", result.substring(3, result.length()-1));

				return 1;
			}	
		}catch(Exception e){ 
			return 2; 
		} 
	}
	

	
	
	/*
	 * 函数说明：函数执行前请注意加锁。根据参数（原订单号、账期、客户编号、客户名称）更新bill表，将bill状态更新为删除态11，失败则返回“099992”
	 * */
	public static void UpdUtilityBillInfo(String period,String custid,String cusname,String oriProNo)
	{
		// Matches on old order, period, customer id and name. The status becomes 11, the same
		// value CancelPrdInfo uses for cancelled orders.
		String UpdBillInf = "UPDATE UtilityBillInf SET BILL_STATUS ='11' WHERE BILL_PRDORDNO = ? and BILL_PERIOD = ? and BILL_CUST_ID = ? and BILL_CUST_NAME=?";
		Log.info("UpdBillInf："+UpdBillInf, new Object[0]);	
		int iRes = Atc.ExecSql(null,UpdBillInf,oriProNo,period,custid,cusname);//将账单状态更新为11
		// Failure sets RSPCOD 099992 but nothing is thrown or returned, so the caller still
		// returns 0.
		if(iRes != 0)//更新账单表失败	
		{               		            
			Etf.setChildValue("RSPCOD", "099992");
			Etf.setChildValue("RSPMSG", "更新订单号失败");
		}
	}
	

	/*
	 * 函数说明：函数执行前请注意加锁。根据参数原订单号作废stpprdinf表中的该笔订单。更新状态11，失败则返回“099992“
	 * */
	public static void CancelPrdInfo(String oriProNo)
	{
		// Only orders still in status '00' move to '11'; an order already cancelled is left as it
		// is.
		String UpdSql = "UPDATE STPPRDINF SET ORDSTATUS ='11' WHERE PRDORDNO = ? and ORDSTATUS='00'";
		Log.info("UpdSql："+UpdSql, new Object[0]);	
		int iRes = Atc.ExecSql(null,UpdSql,oriProNo);
		if(iRes != 0)//作废订单失败	
		{               		            
			Etf.setChildValue("RSPCOD", "099992");
			Etf.setChildValue("RSPMSG", "更新订单号失败");			
		}
	}
	
	
	
	
	/*
	 * 函数说明：函数前请注意加锁。过程：解析返回json，拆解单个账单信息，逐条插入数据库中。如果插入失败返回“099992“
	 * */
	public static void InsUtilityBillInfo(String result,String cust_id,String idcard,String proNo)
	{
		// Parses the raw reply again with the same prefix, suffix and "}," split rules as the
		// query methods.
		Etf.setChildValue("RspRightDate", result.substring(3, result.length()-1));
		
		String DataList = result.substring(3, result.length()-1)+",";
		String Data[]=DataList.split("\\},");
		for(int i=0;i<=Data.length-1;i++){
			String DataCut=Data[i]+"}";
			try {
				// A JSONException is caught per bill, so a malformed bill is skipped and the rest
				// are still inserted.
				Map<String, String> map1=JsonHelper.toMap(DataCut);
				
				// A missing field makes trim() throw a NullPointerException that is not caught
				// here and reaches the caller's catch.
				String roomname = map1.get("roomname").trim();
				String ctype = map1.get("ctype").trim();
				String cus_name = map1.get("cus_name").trim();
				String memo = map1.get("memo").trim();
				String itemtype = map1.get("itemtype").trim();
				String pactmainno = map1.get("pactmainno").trim();
				String period = map1.get("period").trim();
				String monthfeeid = map1.get("monthfeeid").trim();
				String money = map1.get("money").trim();
				// Bill_Cust_Name comes from the bill's own cus_name field, not from the caller,
				// and every row starts in status '00'.
				String InsertUtilityBillInf=" insert into UtilityBillInf (Bill_Monthfeeid,Bill_Item_Type,Bill_Cust_Id,Bill_Cust_Name,Bill_Cust_Id_Num,Bill_Room_Name,Bill_Period,Bill_Money,Bill_Memo,Bill_ctype,Bill_pactmainno,Bill_PrdOrdNo,Bill_Status) values ( ?,?,?,?,?,?,?,?,?,?,?,?,'00')";
				Log.info("InsertUtilityBillInf："+InsertUtilityBillInf, new Object[0]);
				// Argument order must follow the column list; all rows share proNo as their order
				// number.
				int iRes = Atc.ExecSql(null,InsertUtilityBillInf,monthfeeid,itemtype,cust_id,cus_name,idcard,roomname,period,money,memo,ctype,pactmainno,proNo);
				
				if(iRes!=0) {
					Etf.setChildValue("RSPCOD", "099992");
					Etf.setChildValue("RSPMSG", "用户账单信息入库失败！");
				}
			
			}catch (JSONException e) {
				e.printStackTrace();
			}	
		}
	}
	
	
	/*
	 * 函数说明：函数执行前请注意加锁。根据参数（账期、客户编号、客户名称、原订单号）删除bill表记录，如果删除失败返回“099992“
	 * */
	public static void DeteleUtilityBillInfo(String period,String custid,String cusname,String oriProNo)
	{
		// Deletes matching rows whatever their status, unlike UpdUtilityBillInfo, which keeps them
		// with status 11.
		String DeteleBillInf = "DELETE FROM UtilityBillInf  WHERE BILL_PRDORDNO = ? and BILL_PERIOD = ? and BILL_CUST_ID = ? and BILL_CUST_NAME=?";
		Log.info("DeteleBillInf："+DeteleBillInf, new Object[0]);	
		int iRes = Atc.ExecSql(null,DeteleBillInf,oriProNo,period,custid,cusname);
		if(iRes != 0)//删除用户账单信息Utillity表失败	
		{               		            
			Etf.setChildValue("RSPCOD", "099992");
			Etf.setChildValue("RSPMSG", "删除数据失败");
		}
	}
	
	
	/*
	 * 函数说明：函数执行前请注意加锁。拆解参数，逐条进行库内信息检查，如果存在不相同的数据返回比对结果为1――》删库重新入库
	 * */
	public static int CheckJson(String Data[],String custid,String cusname,String idcard,String proNo)
	{
		// Starts as "no difference" and can only be raised to 1, so one mismatching bill decides
		// the result while the loop still checks the rest.
		int res=0;
		for(int i=0;i<Data.length;i++){//解析json返回结果
			// Data holds pieces already split on "},", so the "}" is put back as in the query
			// methods.
			String DataCut=Data[i]+"}";
			try {
				Map<String, String> map1=JsonHelper.toMap(DataCut);
				
				String roomname = map1.get("roomname").trim();
				String ctype = map1.get("ctype").trim();
				String cus_name = map1.get("cus_name").trim();
				String memo = map1.get("memo").trim();
				String itemtype = map1.get("itemtype").trim();
				String pactmainno = map1.get("pactmainno").trim();
				String period = map1.get("period").trim();
				String monthfeeid = map1.get("monthfeeid").trim();
				String money = map1.get("money").trim();
				
				// All six fields must match as exact strings. Because b.ORDSTATUS sits in the
				// WHERE clause, a bill with no order row, or one whose order is cancelled, does
				// not count as a match.
				String sQryBillInf="SELECT a.Bill_Monthfeeid,a.Bill_Item_Type,a.Bill_Cust_Id,a.Bill_Cust_Name,a.Bill_Cust_Id_Num,a.Bill_Room_Name,a.Bill_Status,a.Bill_Prdordno,b.ORDSTATUS FROM UtilityBillInf a left join STPPRDINF b on  a.bill_prdordno = b.prdordno WHERE a.Bill_Monthfeeid = ? and a.Bill_Item_Type=? and a.Bill_Room_Name = ? and a.BILL_MONEY =? and a.BILL_PERIOD =? and a.BILL_MEMO =? and b.ORDSTATUS !='11'";		
				Log.info("sQryUsrInf："+sQryBillInf, new Object[0]);//查询账单信息sql	
				int iRes = Atc.ReadRecord(sQryBillInf,monthfeeid,itemtype,roomname,money,period,memo);//查询库内账单信息
				
				// Any nonzero result, whether no data or a read failure, counts as a difference.
				if(iRes!=0){//判断比对结果――比对结果不同
					res=1;
				}
			}catch (JSONException e) {
				// A bill that fails to parse leaves res unchanged, so it cannot cause a replace on
				// its own.
				e.printStackTrace();
			}		
		}
		return res;
	}
	
	
	
	
	/*
	 * 函数说明：解析单笔账单json，根据物业主键monthfeeid和缴费项目查询账单表：
	 * 			账单表没有记录，则插入该笔账单信息；
	 * 			账单表有记录且对应stpprdinf订单状态为11（已作废），则将账单订单号更新为当前交易流水并更新金额；
	 * 			否则不做处理。
	 * 			操作失败时设置响应码“099992”
	 * */
	public static void ParseJson(String jsonString,String custid,String cusname,String idcard,String proNo) throws JSONException, ParseException
	{
		int iRes=0;
		int iResNew=0;
		
		// Parse errors are not caught here and go up to the calling entry point.
		Map<String, String> map1=JsonHelper.toMap(jsonString);//解析返回的json参数
		
		/*******************************获取json字符串参数*********************************************/
		String roomname = map1.get("roomname").trim();
		// Each field is also printed to standard output, outside the Log facility.
		System.out.println(roomname);
		String ctype = map1.get("ctype").trim();
		System.out.println(ctype);
		String cus_name = map1.get("cus_name").trim();
		System.out.println(cus_name);
		String memo = map1.get("memo").trim();
		System.out.println(memo);
		String itemtype = map1.get("itemtype").trim();
		System.out.println(itemtype);
		String pactmainno = map1.get("pactmainno").trim();
		System.out.println(pactmainno);
		String period = map1.get("period").trim();
		System.out.println(period);
		String monthfeeid = map1.get("monthfeeid").trim();
		System.out.println(monthfeeid);
		String money = map1.get("money").trim();
		System.out.println(money);
		/*******************************获取json字符串参数*********************************************/
	
	
	
		String sQryBillInf="SELECT a.Bill_Monthfeeid,a.Bill_Item_Type,a.Bill_Cust_Id,a.Bill_Cust_Name,a.Bill_Cust_Id_Num,a.Bill_Room_Name,a.Bill_Status,a.Bill_Prdordno,b.ORDSTATUS FROM UtilityBillInf a left join STPPRDINF b on  a.bill_prdordno = b.prdordno WHERE a.Bill_Monthfeeid = ? and a.Bill_Item_Type=?";		
		Log.info("sQryUsrInf："+sQryBillInf, new Object[0]);//查询账单信息sql	
		iRes = Atc.ReadRecord(sQryBillInf,monthfeeid,itemtype);//从bill表查询用户信息
		
		// Any nonzero result, a read failure as well as no data, leads to an insert.
		if(iRes!=0){//判断查询结果――账单信息不存在，那么就需要录入账单信息表
			
			Log.info("不存在该笔账单信息，需要录入", new Object[0]);

			String InsertUtilityBillInf=" insert into UtilityBillInf (Bill_Monthfeeid,Bill_Item_Type,Bill_Cust_Id,Bill_Cust_Name,Bill_Cust_Id_Num,Bill_Room_Name,Bill_Period,Bill_Money,Bill_Memo,Bill_ctype,Bill_pactmainno,Bill_PrdOrdNo,Bill_Status) values ( ?,?,?,?,?,?,?,?,?,?,?,?,'00')";
			Log.info("InsertUtilityBillInf："+InsertUtilityBillInf, new Object[0]);
			// Unlike InsUtilityBillInfo, the customer name stored here is the caller's cusname
			// rather than the one in the bill JSON.
			iRes = Atc.ExecSql(null,InsertUtilityBillInf,monthfeeid,itemtype,custid,cusname,idcard,roomname,period,money,memo,ctype,pactmainno,proNo);
			
			if(iRes!=0) {
				/*返回错误码--无法录入新纪录*/
				Etf.setChildValue("RSPCOD", "099992");
				Etf.setChildValue("RSPMSG", "用户账单信息入库失败！");
			}	
			
		}else{//已存在本条账单记录则没有必要再次插入，需要查询stpprdinf的订单状态进行具体的操作		
			if(iRes==0) {	
				// These values come from the row ReadRecord just loaded into the context.
				String ORDSTATUS =Etf.getChildValue("ORDSTATUS");//stpprdinf中的订单状态
				String BillStatus=Etf.getChildValue("Bill_Status");
				String BillPrdordno=Etf.getChildValue("Bill_Prdordno");
				
				Log.info("该条bill_prdordno在STPPRDINF中的记录状态:"+ORDSTATUS+";", new Object[0]);
					
				// Only a bill whose order was cancelled is re-linked. Any other status, or a bill
				// with no order row (null), is left untouched.
				if(ORDSTATUS != null && ORDSTATUS.equals("11")) {
					Log.info("更新已有账单订单号", new Object[0]);
					
					// Including the old order number in the WHERE clause limits the change to the
					// row just read, and the money is refreshed from the new reply.
					String UpdBillInf = "UPDATE UtilityBillInf SET Bill_PrdOrdNo = ?,Bill_Money = ? WHERE Bill_Monthfeeid = ? and Bill_Prdordno = ? and Bill_Item_Type=?";
					Log.info("UpdBillInf："+UpdBillInf, new Object[0]);	
					iResNew = Atc.ExecSql(null,UpdBillInf,proNo,money,monthfeeid,BillPrdordno,itemtype);//更新账单表,将原订单号更改为当前交易流水
					if(iResNew != 0)//更新账单表失败	
					{               		            
						Etf.setChildValue("RSPCOD", "099992");
						Etf.setChildValue("RSPMSG", "更新订单号失败");
					}
						
				}else{
					Log.info("该笔订单不是作废状态，不需要更新订单号", new Object[0]);
				}
			}else{
				Log.info("该笔记录已经存在，不用录入", new Object[0]);
			}
		}
	}
	
    
    
    
    
    
	/**
	 * Same flow as QueryUtilityBillInfo, except that the customer name and id number come from the
	 * login context and are not posted to the property system.
	 */
	@Named("QueryUtilityBillInfoTest")
	public static int QueryUtilityBillInfoTest(@Named("cus_code") String cus_code,
			                               	   @Named("periodbegin") String periodbegin,
			                               	   @Named("periodend") String periodend,
			                               	   @Named("feeend") String feeend,
			                               	   @Named("BillUrl") String BillUrl)
	{
		String cust_id=Etf.getChildValue("USERID");//登录客户号
		String cus_name=Etf.getChildValue("CUS_NAME");//登录客户名称
		String idcard=Etf.getChildValue("idcard");//登录客户证件号
		String proNo=Etf.getChildValue("PRONO");//交易流水
		
		Map<String,String> data = new HashMap<String,String>();
		data.put("cus_code", cus_code);
		data.put("periodbegin", periodbegin);
		data.put("periodend", periodend);
		data.put("feeend", feeend);
	
		try{	
				HttpResp resp = client.sendPost(BillUrl, data);
		
				String result = resp.getContent();
				Log.info("物业系统返回参数:"+result, new Object[0]);
				
				if("OK".equals(result.substring(0,2))){//物业系统响应码为OK
					Log.info("物业系统返回数据正确", new Object[0]);
					Etf.setChildValue("RspRightDate", result.substring(3, result.length()-1));
					String DataList = result.substring(3, result.length()-1)+",";//拼装解析json
					String Data[]=DataList.split("\\},");
					for(int i=0;i<=Data.length-1;i++){
						String DataCut=Data[i]+"}";
						ParseJson(DataCut, cust_id,cus_name,idcard,proNo);//插入或者更新数据库
					}
					return 0;
				}else{//物业系统响应码为非OK
					Log.info("物业系统返回数据错误", new Object[0]);	
					Etf.setChildValue("RspErrorDate", result.substring(3, result.length()-1));
					return 1;
				}	
		}catch(Exception e){ 
			return 2; 
		} 
	}
	
	
	/*
	 * 函数说明：预缴信息上送物业前交易名称拼装
	 * */
	@Named("QryPrdName")
	public static int QryPrdName(@Named("Bill_PrdOrdNo") String Bill_PrdOrdNo,
                				@Named("BillPay_Cust_Id") String BillPay_Cust_Id )
	{
		// Only active ('00') rows of the given order and paying customer are listed.
		String QryUtilityBillInf="select Bill_Cust_Name,Bill_Room_Name,Bill_Item_Type,Bill_Money,Bill_Period from UtilityBillInf where Bill_Status='00' and Bill_PrdOrdNo=? and Bill_Cust_Id = ?";
		Log.info("QryUtilityBillInf："+QryUtilityBillInf, new Object[0]);
		try {
			List<Map<String, String>>  list=DB.execQuery(QryUtilityBillInf,Bill_PrdOrdNo,BillPay_Cust_Id);
			
			Log.info("list："+list, new Object[0]);
			// Each row adds name, period, room, item type and money joined with no separator,
			// followed by "|". With no rows PrdNameL is set to the empty string and 0 is still
			// returned.
			String PrdName = "";
            for (int i = 0; i < list.size(); i++)
            {
            	String Bill_Cust_Name = list.get(i).get("BILL_CUST_NAME");
        		String Bill_Room_Name = list.get(i).get("BILL_ROOM_NAME");
        		String Bill_Item_Type = list.get(i).get("BILL_ITEM_TYPE");
        		String Bill_Money = list.get(i).get("BILL_MONEY");
        		String Bill_Period = list.get(i).get("BILL_PERIOD");
        		String data=Bill_Cust_Name+Bill_Period+Bill_Room_Name+Bill_Item_Type+Bill_Money;
        		PrdName=PrdName+data+"|";
            }
            Etf.setChildValue("PrdNameL", PrdName);
        	return 0;
		} catch (SQLException e1) {
			e1.printStackTrace();
			return 1;
		}	
	}
	

	/**
	 * Posts a payment notice for every active bill row of an order: a JSON array of monthfeeid,
	 * money, item type and an MD5 signature, along with the order number as billno, a memo and the
	 * amount. It returns 0 only when the reply is exactly "OK", 1 for any other reply, and 2 on a
	 * query or request failure.
	 */
	@Named("NoticeUtilityBillInfo")
	public static int NoticeUtilityBillInfo(@Named("Bill_Cust_Name") String Bill_Cust_Name,
									        @Named("Bill_PrdOrdNo") String Bill_PrdOrdNo,
									        @Named("BillPay_Amt") String BillPay_Amt,
									        @Named("BillPay_Cust_Id") String BillPay_Cust_Id,
									        @Named("BillUrl") String BillUrl){
		
		// The order number is sent to the property system as its serial number.
		String billno= Bill_PrdOrdNo;//物业流水号=详单的订单号
		String memo=Bill_Cust_Name+"客户房租、管理费";	
    	String deptno="W";
    	String money=BillPay_Amt;//预缴金额
    	String InputMan=BillPay_Cust_Id;//登录身份证/客户编号
    	String jsondata = "";
		String QryUtilityBillInf="select Bill_Monthfeeid,Bill_Money,Bill_Item_Type from UtilityBillInf where Bill_Status='00' and Bill_PrdOrdNo=? and Bill_Cust_Id = ?";
		Log.info("QryUtilityBillInf："+QryUtilityBillInf, new Object[0]);
		try {
			List<Map<String, String>>  list=DB.execQuery(QryUtilityBillInf,Bill_PrdOrdNo,BillPay_Cust_Id);	
			Log.info("list："+list, new Object[0]);
			
			JSONArray ja=new JSONArray();
            for (int i = 0; i < list.size(); i++)
            {
            	String monthfeeid = list.get(i).get("BILL_MONTHFEEID");
            	Log.info("monthfeeid："+monthfeeid, new Object[0]);
        		String money1 = list.get(i).get("BILL_MONEY");
        		Log.info("money1："+money1, new Object[0]);
        		String itemtype = list.get(i).get("BILL_ITEM_TYPE");
        		Log.info("itemtype："+itemtype, new Object[0]);

        		//签名：物业主键+缴费项目+约定密钥取MD5
        		String str=monthfeeid+itemtype+"YOUR_SIGN_KEY";
        		// Each signature is the MD5 of monthfeeid, then item type, then a fixed key
        		// string, in that order; changing the order or the key changes every signature.
        		String MD5 = CheckBill.encryptMD5(str,false);
        		Map<String, String> map1=new HashMap<String, String>();
    			map1.put("monthfeeid",monthfeeid);
    			map1.put("money",money1);
    			map1.put("itemtype",itemtype);
    			map1.put("md5",MD5);
    			Log.info("map1："+map1, new Object[0]);
        		// org.json wraps the map as a JSON object, so each bill becomes one element of the
        		// array.
        		ja.put(map1);
				// This string is only logged, to show the array as it grows.
				String janext=ja.toString();
				Log.info("janext："+janext, new Object[0]);
            }
            // With no rows this is "[]", and the notice is still sent.
            jsondata=ja.toString();
            Log.info("jsondata："+jsondata, new Object[0]);
		} catch (SQLException e1) {
			e1.printStackTrace();
			return 2;
		}		
    
    	Map<String,String> data = new HashMap<String,String>();
		data.put("billno", billno);
		// The memo and the JSON body are URL-encoded with the platform default charset, while
		// billno, money and InputMan are sent as given.
		data.put("memo", URLEncoder.encode(memo));
		data.put("deptno", deptno);
		data.put("money", money);
		data.put("InputMan", InputMan);
		data.put("json", URLEncoder.encode(jsondata));
		try{	
			Log.info("开始请求第三方", new Object[0]);
			HttpResp resp = client.sendPost(BillUrl, data);	
			Log.info("请求完毕", new Object[0]);
			String result = resp.getContent();
			Log.info("物业系统返回参数:"+result, new Object[0]);
			
			// Success needs the exact reply "OK", unlike the query methods, which only check the
			// first two characters.
			if("OK".equals(result)){//物业系统响应码为OK
				Log.info("物业系统回写成功", new Object[0]);
				Etf.setChildValue("RspRightDate", result);
				return 0;
			}else{//物业系统响应码为非OK
				Log.info("物业系统回写失败", new Object[0]);	
				Etf.setChildValue("RspErrorDate", result);

				return 1;
			}	
		}catch(Exception e){ 
			return 2; 
		} 
	}

}
