/*
 * Builds and reads JSON for fee records. main fills two string maps, each holding a fee id, a
 * checksum, an amount and an item type, wraps them in org.json arrays and prints the text of each
 * array. ParseJson gets a map from a JSON string through JsonHelper.toMap and prints each fee
 * field. The two methods share no state, and neither calls the other.
 */
package com.json;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class TestJson {
	private static JsonHelper json = new JsonHelper();
	
    public static void ParseJson(String jsonString) throws JSONException, ParseException{

		// A key that is absent gives null, which println prints as "null" without failing.
		Map<String, String> map1 = JsonHelper.toMap(jsonString);
		String roomname = map1.get("roomname");
		System.out.println(roomname);
		String ctype = map1.get("ctype");
		System.out.println(ctype);
		String cus_name = map1.get("cus_name");
		System.out.println(cus_name);		
		String memo = map1.get("memo");
		System.out.println(memo);
		
		String itemtype = map1.get("itemtype");
		System.out.println(itemtype);	
		String pactmainno = map1.get("pactmainno");
		System.out.println(pactmainno);		
		String period = map1.get("period");
		System.out.println(period);
		String monthfeeid = map1.get("monthfeeid");
		System.out.println(monthfeeid);
		String money = map1.get("money");
		System.out.println(money);	
    }

	@SuppressWarnings("unused")
	public static void main(String[] args) throws ParseException, JSONException {
    	Map<String, String> map1 = new HashMap<String,String>();
    	map1.put("monthfeeid", "259675");
    	map1.put("md5", "19A499FCEA15C7C221DC2462C6A9358A");
    	map1.put("money", "425.00");          //房租
    	map1.put("itemtype", "房租");

    	
    	Map<String, String> map2 = new HashMap<String,String>();
    	map2.put("monthfeeid", "259675");
    	map2.put("md5", "5BC6A3E6A52116DDBA0BB37AEC42BD83");
    	map2.put("money", "425.00");                      //管理费
    	map2.put("itemtype", "管理费");
    	
    	List<Map> listMap = new ArrayList<Map>();
    	listMap.add(map1);
    	listMap.add(map2);
    	
    	System.out.println("map1："+map1);
		// Each single-element array wraps one map as one JSON object, so its text looks like
		// [{...}]; the order of keys inside the object is not guaranteed.
		JSONArray ja = new JSONArray();
	    ja.put(map1);
	    String janext = ja.toString();
	    System.out.println(janext);
    	
    	System.out.println("map2："+map2);
		JSONArray ja1 = new JSONArray();
	    ja1.put(map2);
	    String janext1 = ja1.toString();
	    System.out.println(janext1);
	    
		// The array keeps insertion order, so map1's object comes before map2's.
		JSONArray jo = new JSONArray();
		jo.put(map1);
		jo.put(map2);
		
	    System.out.println(jo.toString());
		
	    String jsondata= jo.toString(); 
		System.out.println(jsondata);
	}

}
