/*
 * Robolectric tests pinning down how ResourceMaker turns server JSON into entities: universities,
 * items of both mall kinds, promotions, order lists and details, and refund lines. They check key
 * mapping, image-path prefixing, and null or empty results for blank, false-status or unknown-type
 * replies. They also show which missing keys throw and which are tolerated. Each test feeds a
 * literal reply and asserts on the parsed object, so no test depends on another's state.
 */
package com.velreren.b2.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velreren.b2.entity.B2BCartItem;
import com.velreren.b2.entity.B2BItem;
import com.velreren.b2.entity.B2CItem;
import com.velreren.b2.entity.CartItem;
import com.velreren.b2.entity.Order;
import com.velreren.b2.entity.Promotion;
import com.velreren.b2.entity.University;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The parsers on UBuy's server replies (ConstB2.isB2BUBuy is true, as UBuyApplication sets it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceMakerTest {
	/**
	 * Expected prefix for relative image and link paths in the campus mall's replies.
	 */
	private static final String CAMPUS = "http://campus.mall.example";

	// 注册: 大学

	@Test
	public void universitiesKeepPayloadOrder() throws Exception {
		// The list keeps the array's order, not the ids' order: id 3 comes before id 1.
		ArrayList<University> list = ResourceMaker.parseUniversity(
				"{'schoolName':[{'id':3,'schoolname':'中山大学'},{'id':1,'schoolname':'暨南大学'}]}");
		assertEquals(2, list.size());
		assertEquals(3, list.get(0).getId());
		assertEquals("暨南大学", list.get(1).getName());
	}

	@Test(expected = JSONException.class)
	public void universitiesWithoutTheirKeyThrow() throws Exception {
		// The array key is required: a reply without schoolName throws JSONException rather than
		// giving an empty list.
		ResourceMaker.parseUniversity("{'status':1}");
	}

	// 商品

	@Test
	public void itemListPrefixesOnlyRelativeImages() throws Exception {
		// true selects the list form, read from the product array; false in the next test selects
		// the single-item detail form.
		ArrayList<B2BItem> items = ResourceMaker.parseB2BItem("{'product':["
				+ "{'id':5,'productName':'T恤','supplierName':'甲','supplierlognid':'s1','click':9,"
				+ "'mainImgUrl':'/up/5.jpg','price':'99','specificPrice':'59'},"
				+ "{'id':6,'productName':'裙','supplierName':'乙','supplierlognid':'s2','click':0,"
				+ "'mainImgUrl':'http://img.example/6.jpg','price':'80','specificPrice':'70'}]}", true);
		assertEquals(2, items.size());
		// /up/5.jpg gets the prefix while item 6's absolute URL is kept as is; specificPrice
		// becomes the discount price and click the hit count.
		assertEquals(CAMPUS + "/up/5.jpg", items.get(0).getImgUrl1());
		assertEquals("59", items.get(0).getDiscountPrice());
		assertEquals(9, items.get(0).getHitNum());
		assertEquals("http://img.example/6.jpg", items.get(1).getImgUrl1());
	}

	@Test
	public void itemDetailSplitsImagesAndReadsFirstKeyOfEachProperty() throws Exception {
		// The detail form reads one item from the top-level object; imgUrls is split on ';', each
		// path is prefixed, and the first also becomes imgUrl1.
		ArrayList<B2BItem> items = ResourceMaker.parseB2BItem("{'status':true,'id':5,'type':1,"
				+ "'productName':'T恤','supplierName':'甲','supplierlognid':'s1','imgUrls':'/up/a.jpg;/up/b.jpg',"
				+ "'price':'99','specificPrice':'59','pruductNum':'12',"
				+ "'property':[{'颜色':['红','蓝']},{'码数':['M']}]}", false);
		B2BItem item = items.get(0);
		assertArrayEquals(new String[] { CAMPUS + "/up/a.jpg", CAMPUS + "/up/b.jpg" }, item.getImgUrls());
		assertEquals(CAMPUS + "/up/a.jpg", item.getImgUrl1());
		// The link is built from the item id rather than read from the reply.
		assertEquals(CAMPUS + "/json/productdesc.aspx?id=5", item.getLinkUrl());
		assertEquals("12", item.getPruductNum());
		// Each property entry is a one-key object: its key becomes the map key and its array the
		// values.
		assertArrayEquals(new String[] { "红", "蓝" }, item.getPropertys().get("颜色"));
		assertArrayEquals(new String[] { "M" }, item.getPropertys().get("码数"));
	}

	@Test
	public void itemDetailWithFalseStatusGivesNothing() throws Exception {
		// A false status gives null, not an empty list.
		assertNull(ResourceMaker.parseB2BItem("{'status':false}", false));
	}

	@Test
	public void blankRepliesGiveNoItemsAndNoPromotions() throws Exception {
		// A whitespace-only or empty reply gives null instead of a parse error.
		assertNull(ResourceMaker.parseB2BItem(" ", true));
		assertNull(ResourceMaker.parseB2BPromotion("", false));
	}

	@Test
	public void inBuyItemsSkipAMalformedEntry() throws Exception {
		// The third argument is stored as the mall type. The first entry lacks required keys and
		// is dropped while the second still parses, so one bad row does not fail the list.
		List<B2CItem> items = ResourceMaker.parseB2CItem("{'tbasstr':[{'id':1},"
				+ "{'id':2,'supplierid':'s','productname':'面膜','imgurl':'/up/m.jpg','price':'30','pmhprice':'20',"
				+ "'postage':'5','pruductnum':'8','property':[],'hit':4}]}", 6);
		assertEquals(1, items.size());
		assertEquals(2, items.get(0).getId());
		// Relative paths in this mall take a different host prefix from the campus one, and an
		// empty property array leaves propertys null.
		assertEquals("http://www.mall.example/up/m.jpg", items.get(0).getImgUrl1());
		assertNull(items.get(0).getPropertys());
		assertEquals(6, items.get(0).getMallType());
	}

	// 促销

	private static final String PROMOTION = "{'id':15,'title':'开学季','supplierName':'甲','supplierlognid':'s1',"
			+ "'mainImgUrl':'/up/p.jpg','originalPrice':'100','promotionPrice':'80','isStart':true,"
			+ "'starttime':'2014-09-01','endTime':'2014-09-30'";

	@Test
	public void allPromotionsAreReadFromTheArray() throws Exception {
		// PROMOTION lacks its closing brace so each test can append products or close it; here it
		// is closed inside the promotion array for the list form.
		ArrayList<Promotion> list = ResourceMaker.parseB2BPromotion("{'promotion':[" + PROMOTION + "}]}", true);
		Promotion promotion = list.get(0);
		assertEquals(15, promotion.getId());
		assertEquals(CAMPUS + "/up/p.jpg", promotion.getPromotionPhoto());
		assertEquals("80", promotion.getPromotionPrice());
		assertTrue(promotion.isStart());
	}

	@Test
	public void onePromotionCarriesItsProducts() throws Exception {
		// In the single form, promotion is an object with products inside it after the other
		// fields; each product becomes an item with a prefixed image.
		ArrayList<Promotion> list = ResourceMaker.parseB2BPromotion("{'promotion':" + PROMOTION
				+ ",'products':[{'id':5,'pname':'T恤','mainImgUrl':'/up/5.jpg','originalPrice':'99'}]}}", false);
		B2BItem item = list.get(0).getItemList().get(0);
		assertEquals(5, item.getId());
		assertEquals(CAMPUS + "/up/5.jpg", item.getImgUrl1());
	}

	@Test
	public void onePromotionWithoutProductsHasNoItemList() throws Exception {
		// An empty products array leaves the item list null, not empty.
		ArrayList<Promotion> list = ResourceMaker.parseB2BPromotion(
				"{'promotion':" + PROMOTION + ",'products':[]}}", false);
		assertEquals(1, list.size());
		assertNull(list.get(0).getItemList());
	}

	// 订单列表

	@Test
	public void b2bOrdersTakeTheMonthlyFlagAndTurnStatuIntoText() throws Exception {
		// Type 2 picks the B2B layout and true marks the orders as settled monthly; the second
		// order has an empty products array.
		ArrayList<Order> orders = ResourceMaker.parseOrder("{'orders':["
				+ "{'orderid':1,'ordercode':'U001','price':'59.00','statu':0,'createtime':'t','paycode':'tn1',"
				+ "'paytype':'1','products':[{'productid':5,'productname':'T恤','color':'红','size':'M',"
				+ "'productimg':'/up/5.jpg','Ispromotion':1}]},"
				+ "{'orderid':2,'ordercode':'U002','price':'1','statu':3,'createtime':'t','paycode':'',"
				+ "'paytype':'1','products':[]}]}", 2, true);
		Order order = orders.get(0);
		// The numeric statu 0 comes back as the string "0".
		assertEquals("0", order.getStatus());
		assertTrue(order.isSettledMonthly());
		B2BCartItem item = (B2BCartItem) order.getCartItems().get(0);
		assertEquals(5, item.getId());
		// The order list reads productid into both id and productId.
		assertEquals(5, item.getProductId());
		// Color and size are joined with a full-width comma: 红 and M give 红，M.
		assertEquals("红，M", item.getColor());
		assertEquals(CAMPUS + "/up/5.jpg", item.getImgUrl());
		assertTrue(item.isPromotion());
		// The order-level monthly flag is not copied onto the product lines.
		assertFalse(item.isSettledMonthly());
		// An order with an empty products array has null cart items.
		assertNull(orders.get(1).getCartItems());
	}

	@Test
	public void b2cOrdersUseTheOderKey() throws Exception {
		// Type 1 is the B2C layout: the order number sits under the key Oder, and images take the
		// other mall's prefix.
		ArrayList<Order> orders = ResourceMaker.parseOrder("{'orders':[{'Oder':'C001','statuid':'-1','regtime':'t',"
				+ "'paytime':'','bankid':'','gmprice':'20','postage':'5','products':[{'productid':2,"
				+ "'productname':'面膜','type':'补水','img':'/up/m.jpg'}]}]}", 1, false);
		assertEquals("C001", orders.get(0).getOrderNo());
		assertEquals("http://www.mall.example/up/m.jpg", orders.get(0).getCartItems().get(0).getImgUrl());
	}

	@Test
	public void noReplyGivesNoOrdersAndNoRefunds() throws Exception {
		// A null reply gives null from both the order parser and the refund parser.
		assertNull(ResourceMaker.parseOrder(null, 2, false));
		assertNull(ResourceMaker.parseApplyRefundItems(null));
	}

	@Test
	public void unknownB2TypeGivesNoOrder() throws Exception {
		// Type 3 matches neither layout: the list parser returns an empty list and the detail
		// parser returns null.
		assertTrue(ResourceMaker.parseOrder("{'orders':[{}]}", 3, false).isEmpty());
		assertNull(ResourceMaker.parseOrderDetail("{}", 3));
	}

	// 订单详情

	private static final String B2B_DETAIL = "{'orderid':1,'ordercode':'U001','paycode':'tn1','paytype':'1',"
			+ "'statu':'2','createtime':'t','price':'59.00','OriginalPrice':'70.00','YJPrices':'60.00',"
			+ "'linkman':'张三','provence':'广东','city':'广州','arear':'天河区','address':'五山路1号',"
			+ "'postcode':'510000','mobile':'13800000001','emsname':'顺丰','emsnum':'SF1','sendtime':'t2',"
			+ "'products':[{'id':31,'productid':5,'productname':'T恤','color':'红','size':'M',"
			+ "'productimg':'/up/5.jpg','number':2,'price':'29.50','allprice':'59.00','Ispromotion':0,'statu':''}]}";

	@Test
	public void b2bDetailIsItsOwnSingleSubOrder() throws Exception {
		// The sub-order list holds this very Order object, as assertSame checks, so code that
		// walks son orders treats a B2B detail as one sub-order.
		Order order = ResourceMaker.parseOrderDetail(B2B_DETAIL, 2);
		assertEquals("70.00", order.getOriginalPrice());
		// YJPrices maps to the monthly-settlement price; provence, arear and emsnum fill the
		// address's province, county and express number.
		assertEquals("60.00", order.getYueJiePrice());
		assertEquals("广东", order.getAddress().getProvince());
		assertEquals("天河区", order.getAddress().getCounty());
		assertEquals("SF1", order.getAddress().getExpressNo());
		B2BCartItem line = (B2BCartItem) order.getCartItems().get(0);
		// Unlike the order list, a detail line keeps id 31 apart from productid 5, and an empty
		// statu stays an empty string.
		assertEquals(31, line.getId());
		assertEquals(5, line.getProductId());
		assertEquals("红，M", line.getColor());
		assertEquals("", line.getStatus());
		assertEquals(1, order.getSonOrders().size());
		assertSame(order, order.getSonOrders().get(0));
	}

	@Test
	public void b2bDetailWithoutOriginalPriceStillParses() throws Exception {
		JSONObject json = new JSONObject(B2B_DETAIL);
		// Removing OriginalPrice also leaves YJPrices unread: both prices come back null while the
		// rest still parses.
		json.remove("OriginalPrice");
		Order order = ResourceMaker.parseOrderDetail(json.toString(), 2);
		assertNull(order.getOriginalPrice());
		assertNull(order.getYueJiePrice());
		assertEquals(1, order.getCartItems().size());
	}

	@Test(expected = JSONException.class)
	public void b2bDetailWithoutExpressKeysThrows() throws Exception {
		JSONObject json = new JSONObject(B2B_DETAIL);
		// The express keys, by contrast, are required: dropping emsname makes the whole parse
		// throw.
		json.remove("emsname");
		ResourceMaker.parseOrderDetail(json.toString(), 2);
	}

	@Test
	public void b2cDetailReadsSendinforAndIntPrices() throws Exception {
		// B2C details carry the address in a nested sendinfor object, and an int price is read
		// back as the string "20".
		Order order = ResourceMaker.parseOrderDetail("{'status':true,'order':'C001','statuid':'1','regtime':'t',"
				+ "'paytime':'t','bankid':'tn','gmprice':'20','postage':'5','sendinfor':{'linkman':'李四',"
				+ "'province':'广东','city':'广州','area':'海珠区','address':'路2号','postcode':'510000',"
				+ "'mobile':'139','telephone':'','email':'','emsname':'','emsnum':'','sendtime':''},"
				+ "'products':[{'productid':2,'productname':'面膜','type':'补水','img':'/up/m.jpg','number':1,"
				+ "'price':20}]}", 1);
		assertEquals("海珠区", order.getAddress().getCounty());
		CartItem line = order.getCartItems().get(0);
		assertEquals("20", line.getPrice());
		assertEquals(1, line.getNum());
	}

	@Test
	public void b2cDetailWithFalseStatusGivesNothing() throws Exception {
		// A false status gives null for B2C details as well.
		assertNull(ResourceMaker.parseOrderDetail("{'status':false}", 1));
	}

	// 退货

	@Test
	public void refundsReadCreatetimeAndNoSupplier() throws Exception {
		// Refund lines map id to productId, the numeric statu to text and createtime to the
		// creation time; color and size join as in orders, and no supplier name is set.
		ArrayList<B2BCartItem> refunds = ResourceMaker.parseApplyRefundItems("{'salsreturn':[{'id':31,'number':1,"
				+ "'price':'29.50','allprice':'29.50','ordercode':'U001','title':'T恤','img':'/up/5.jpg',"
				+ "'remark':'尺码不合适','statu':0,'createtime':'2014-09-05','color':'红','size':'M'}]}");
		B2BCartItem refund = refunds.get(0);
		assertEquals(31, refund.getProductId());
		assertEquals("0", refund.getStatus());
		assertEquals("2014-09-05", refund.getCreateTime());
		assertEquals("红，M", refund.getColor());
		assertNull(refund.getSupplierLoginName());
	}
}
