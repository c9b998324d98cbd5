package cn.solretec.healthmanager.bean;

/**
 * @ClassName: ProductBean
 * @Description:商品bean
 * 
 */
public class ProductBean {
	/*  "GoodsID"//商品ID，商品的唯一标识
    "GoodsName"//商品名称
    "GoodsPrice"//商品价格
    "ExchangePoints"//所需兑换积分
    "EndDate"//商品可兑换截止日期
    "Notes"//商品描述
    "State"//商品当前状态
    "RemainFoodCount"//商品当前剩余支持兑换的数量
    "CreateDate"//商品数据创建时间
    "ExchangCount"//用户每次兑换的数量
    "ExchangeRules"//兑换规则
    "SmallIconPath"
    "FoodsPicturePath"
    "Status"*/
	public String GoodsID;				
	/**
	 * The fields are public with no accessors. Ints default to 0 and strings to null when never
	 * assigned. State is an int while Status is a separate String.
	 */
	public String GoodsName;			
	public String GoodsPrice;			
	public int ExchangePoints;			
	public String EndDate;				
	public String Notes;				
	public int State;					
	public int RemainFoodCount;			
	public String CreateDate;			
	public int ExchangCount;			
	public String ExchangeRules;		
	public String Status;

	public String SmallIconPath;
	public String FoodsPicturePath;
}
