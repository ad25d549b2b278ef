-- 账单表：物业系统返回的客户账单
CREATE TABLE IF NOT EXISTS UtilityBillInf (
	Bill_Monthfeeid   VARCHAR(32),
	Bill_Item_Type    VARCHAR(64),
	Bill_Cust_Id      VARCHAR(64),
	Bill_Cust_Name    VARCHAR(128),
	Bill_Cust_Id_Num  VARCHAR(32),
	Bill_Room_Name    VARCHAR(128),
	Bill_Period       VARCHAR(16),
	Bill_Money        VARCHAR(16),
	Bill_Memo         VARCHAR(256),
	Bill_ctype        VARCHAR(32),
	Bill_pactmainno   VARCHAR(64),
	Bill_PrdOrdNo     VARCHAR(64),
	Bill_Status       VARCHAR(2)
);

-- 平台订单表（订单号、订单状态：00正常，11作废）
CREATE TABLE IF NOT EXISTS STPPRDINF (
	PRDORDNO   VARCHAR(64) PRIMARY KEY,
	ORDSTATUS  VARCHAR(2)
);
