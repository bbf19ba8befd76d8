/*
 * Turns JSON response strings from the mall and B2B services into the app's entity objects:
 * universities, staff, orders with their addresses and cart items, refund items, promotions and
 * products. Every method is static and keeps no state. Each parser reads its input with org.json,
 * looks up fixed keys and copies them into newly built entities. A missing key read with a get
 * call throws JSONException, and most methods pass that to the caller. Two switches steer the
 * parsing: the B2Type argument chooses between the B2C and B2B payload shapes, and the shared
 * ConstB2.isB2BUBuy flag picks which B2B keys and order layout are expected. getB2CJson is the
 * only method doing network I/O; it fetches a page of raw JSON for the parsers to consume.
 */
package com.velreren.b2.utils;

import com.velreren.b2.entity.Address;
import com.velreren.b2.entity.B2BCartItem;
import com.velreren.b2.entity.B2BItem;
import com.velreren.b2.entity.B2CCartItem;
import com.velreren.b2.entity.B2CItem;
import com.velreren.b2.entity.CartItem;
import com.velreren.b2.entity.Order;
import com.velreren.b2.entity.Promotion;
import com.velreren.b2.entity.Staff;
import com.velreren.b2.entity.University;
import com.velreren.data.tools.HttpTools;
import com.velreren.utils.PControler2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceMaker {
	/**
	 * Reads the array under "schoolName" and maps each entry's "id" and "schoolname" into a
	 * University, keeping array order. A missing key or a non-object entry throws JSONException
	 * out of the method rather than skipping that entry.
	 */
	public static ArrayList<University> parseUniversity(String result) throws JSONException {
		ArrayList<University> universities = null;
		JSONObject allItem = new JSONObject(result);
		JSONArray itemArray = allItem.getJSONArray("schoolName");
	
		if(itemArray != null){
			universities = new ArrayList<University>(itemArray.length());
			for (int i = 0; i < itemArray.length(); i++) {
				JSONObject jsonUniversity = itemArray.getJSONObject(i);
				University university = new University();
				university.setId(jsonUniversity.getInt("id"));
				university.setName(jsonUniversity.getString("schoolname"));
				universities.add(university);
			}
		}
		return universities;
	}
	
	/**
	 * Maps each entry of the "hairstyles" array to a Staff: "loginid" becomes the login name and
	 * "realname" the display name.
	 */
	public static ArrayList<Staff> parseStaffs(String result) throws JSONException {
		ArrayList<Staff> staffs = null;
		JSONObject allItem = new JSONObject(result);
		JSONArray itemArray = allItem.getJSONArray("hairstyles");
		if(itemArray != null){
			staffs = new ArrayList<Staff>(itemArray.length());
			for (int i = 0; i < itemArray.length(); i++) {
				JSONObject jsonStaff = itemArray.getJSONObject(i);
				Staff staff = new Staff();
				staff.setId(jsonStaff.getInt("id"));
				staff.setLoginName(jsonStaff.getString("loginid"));
				staff.setStaffName(jsonStaff.getString("realname"));
				// The payload carries no phone number, so the field is set to an empty string
				// rather than left unset.
				staff.setPhoneNum("");
				staffs.add(staff);
			}
		}
		return staffs;
	}
	
	/**
	 * Fetches one page of B2C listing JSON with a GET request. pageIndex is appended to mallUrl
	 * directly as text, so a mallUrl ending in "page=" with pageIndex 3 requests "...page=3".
	 */
	public static String getB2CJson(String mallUrl, int pageIndex){
		String json = null;
		try {
			json = HttpTools.toString(mallUrl + pageIndex, null, HttpTools.METHOD_GET);
		} catch (Exception e) {
			// Any exception, not only I/O ones, is turned into the PControler2.NET_ERROR marker
			// string instead of being thrown. Callers must compare the result with that marker
			// before handing it to a parser.
			json = PControler2.NET_ERROR;
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Builds a full Order from a detail response, choosing the payload shape by B2Type. Returns
	 * null for a B2Type other than ConstB2.B2C or ConstB2.B2B, and, in the B2C case, when "status"
	 * is false.
	 */
	public static Order parseOrderDetail(String orderDetailJSON, int B2Type) throws JSONException {
		Order order = null;
		Address address = null;
		JSONObject orderObject = new JSONObject(orderDetailJSON);
		switch (B2Type) {
		case ConstB2.B2C:
			// The B2C payload signals success with a boolean "status"; when it is false, no order
			// is built and the method returns null instead of throwing.
			if(orderObject.getBoolean("status")){
				order = new Order();
				order.setOrderNo(orderObject.getString("order"));
				order.setStatus(orderObject.getString("statuid"));
				order.setCreateTime(orderObject.getString("regtime"));
				order.setPayTime(orderObject.getString("paytime"));
				
				order.setTn(orderObject.getString("bankid"));
				order.setTotalPrice(orderObject.getString("gmprice"));
				order.setPostage(orderObject.getString("postage"));
				
				// B2C delivery details sit in a nested "sendinfor" object, unlike the B2B shape
				// below, where they are top-level keys of the order.
				JSONObject addressObject = orderObject.getJSONObject("sendinfor");
				address = new Address();
				address.setConsignee(addressObject.getString("linkman"));
				address.setProvince(addressObject.getString("province"));
				address.setCity(addressObject.getString("city"));
				address.setCounty(addressObject.getString("area"));
				address.setStreet(addressObject.getString("address"));
				address.setPostalCode(addressObject.getString("postcode"));
				address.setPhone(addressObject.getString("mobile"));
				address.setLineTel(addressObject.getString("telephone"));
				address.setEmail(addressObject.getString("email"));
				address.setExpressName(addressObject.getString("emsname"));
				address.setExpressNo(addressObject.getString("emsnum"));
				address.setDeliveryTime(addressObject.getString("sendtime"));
				order.setAddress(address);
				
				JSONArray cartItemsArray = orderObject.getJSONArray("products");
				// An empty "products" array skips this block, so no cart item list is set on the
				// order.
				if(cartItemsArray != null && cartItemsArray.length() > 0){
					ArrayList<CartItem> cartItems = new ArrayList<CartItem>(cartItemsArray.length());
					for(int j = 0; j < cartItemsArray.length(); j++){
						B2CCartItem cartItem = new B2CCartItem();
						JSONObject cartItemObject = cartItemsArray.getJSONObject(j);
						// B2C detail items carry no line id of their own, so the product id
						// doubles as the cart item id.
						int productId = cartItemObject.getInt("productid");
						cartItem.setId(productId);
						cartItem.setProductId(productId);
						
						cartItem.setName(cartItemObject.getString("productname"));
						cartItem.setColor(cartItemObject.getString("type"));
						String imgUrl = cartItemObject.getString("img");
						if (imgUrl != null && !imgUrl.contains("http:")) {
							imgUrl = "http://www.mall.example" + imgUrl;
						}
						cartItem.setImgUrl(imgUrl);
						cartItem.setNum(cartItemObject.getInt("number"));
						// Price is read as a JSON int and stored as its decimal text, so 120
						// becomes "120". The B2B branch instead stores the price string as
						// received.
						cartItem.setPrice(String.valueOf(cartItemObject.getInt("price")));
						cartItems.add(cartItem);
					}
					order.setCartItems(cartItems);
				}
			}
			
			break;
		case ConstB2.B2B:
			// The B2B shape has no status flag, so an Order is always built. Every field below is
			// required except the two prices in the try block.
			order = new Order();
			order.setOrderId(orderObject.getInt("orderid"));
			address = new Address();
			order.setOrderNo(orderObject.getString("ordercode"));
			order.setTn(orderObject.getString("paycode"));
			order.setPayType(orderObject.getString("paytype"));
			order.setStatus(orderObject.getString("statu"));
			order.setCreateTime(orderObject.getString("createtime"));
			order.setTotalPrice(orderObject.getString("price"));
			
			// Both prices are optional. If "OriginalPrice" is absent, the exception also skips the
			// "YJPrices" read, leaving both unset, and the error is dropped silently.
			try {
				order.setOriginalPrice(orderObject.getString("OriginalPrice"));
				order.setYueJiePrice(orderObject.getString("YJPrices"));
			} catch (Exception e) {
			}
			
			// Address keys are read exactly as the B2B service names them ("provence", "arear").
			// Landline and email are not part of this payload and are set to empty strings.
			address.setConsignee(orderObject.getString("linkman"));
			address.setProvince(orderObject.getString("provence"));
			address.setCity(orderObject.getString("city"));
			address.setCounty(orderObject.getString("arear"));
			address.setStreet(orderObject.getString("address"));
			address.setPostalCode(orderObject.getString("postcode"));
			address.setPhone(orderObject.getString("mobile"));
			address.setLineTel("");
			address.setEmail("");
			
			// ConstB2.isB2BUBuy selects between a layout with products directly on the order and
			// one where products are grouped under per-supplier "SonOrders".
			if(ConstB2.isB2BUBuy){
				address.setExpressName(orderObject.getString("emsname"));
				address.setExpressNo(orderObject.getString("emsnum"));
				address.setDeliveryTime(orderObject.getString("sendtime"));
				order.setAddress(address);
				
				JSONArray cartItemsArray = orderObject.getJSONArray("products");
				ArrayList<CartItem> cartItems = new ArrayList<CartItem>(cartItemsArray.length());
				for(int j = 0; j < cartItemsArray.length(); j++){
					B2BCartItem cartItem = new B2BCartItem();
					JSONObject cartItemObject = cartItemsArray.getJSONObject(j);
					cartItem.setId(cartItemObject.getInt("id"));
					cartItem.setProductId(cartItemObject.getInt("productid"));
					cartItem.setName(cartItemObject.getString("productname"));
					// Colour and size are joined with a full-width comma, so "red" and "M" become
					// "red，M"; both keys are required.
					cartItem.setColor(cartItemObject.getString("color") + "，" + cartItemObject.getString("size"));
					String imgUrl = cartItemObject.getString("productimg");
					if (imgUrl != null && !imgUrl.contains("http:")) {
						imgUrl = Urls.getB2BUrl() + imgUrl;
					}
					cartItem.setImgUrl(imgUrl);
					cartItem.setNum(cartItemObject.getInt("number"));
					cartItem.setPrice(cartItemObject.getString("price"));
					cartItem.setTotalPrice(cartItemObject.getString("allprice"));
					// Only the value 1 marks a promotion item; any other number reads as false.
					cartItem.setPromotion(cartItemObject.getInt("Ispromotion") == 1);
					
					cartItem.setStatus(cartItemObject.getString("statu"));
					cartItems.add(cartItem);
				}
				order.setCartItems(cartItems);
				// No sub-orders in this mode: the order is its own single sub-order
				ArrayList<Order> sonOrders = new ArrayList<Order>(1);
				sonOrders.add(order);
				order.setSonOrders(sonOrders);
			}else{
				// Express and delivery details are not on the parent in this layout, so they are
				// blanked rather than left unset.
				address.setExpressName("");
				address.setExpressNo("");
				address.setDeliveryTime("");
				order.setAddress(address);
				
				// Each son order groups one supplier's products with its own id, code, price and
				// status, plus a monthly-settlement flag that is true only when "accounttype" is
				// 1.
				JSONArray sonOrderArray = orderObject.getJSONArray("SonOrders");
				ArrayList<Order> sonOrders = new ArrayList<Order>(sonOrderArray.length());
				for (int i = 0; i < sonOrderArray.length(); i++) {
					JSONObject sonOrderObject = sonOrderArray.getJSONObject(i);
					Order sonOrder = new Order();
					sonOrder.setOrderId(sonOrderObject.getInt("id"));
					// The supplier's login name is taken from the "supplierPhone" key.
					sonOrder.setSupplierLoginName(sonOrderObject.getString("supplierPhone"));
					sonOrder.setOrderNo(sonOrderObject.getString("ordercode"));
					sonOrder.setCreateTime(sonOrderObject.getString("createtime"));
					sonOrder.setTotalPrice(sonOrderObject.getString("price"));
					sonOrder.setSettledMonthly(sonOrderObject.getInt("accounttype") == 1);
					sonOrder.setStatus(sonOrderObject.getString("statu"));
					JSONArray cartItemsArray = sonOrderObject.getJSONArray("products");
					ArrayList<CartItem> cartItems = new ArrayList<CartItem>(cartItemsArray.length());
					for(int j = 0; j < cartItemsArray.length(); j++){
						B2BCartItem cartItem = new B2BCartItem();
						JSONObject cartItemObject = cartItemsArray.getJSONObject(j);
						cartItem.setId(cartItemObject.getInt("id"));
						cartItem.setProductId(cartItemObject.getInt("productid"));
						cartItem.setName(cartItemObject.getString("productname"));
						cartItem.setColor(cartItemObject.getString("color") + "，" + cartItemObject.getString("size"));
						String imgUrl = cartItemObject.getString("productimg");
						if (imgUrl != null && !imgUrl.contains("http:")) {
							imgUrl = Urls.getB2BUrl() + imgUrl;
						}
						cartItem.setImgUrl(imgUrl);
						cartItem.setNum(cartItemObject.getInt("number"));
						cartItem.setPrice(cartItemObject.getString("price"));
						cartItem.setTotalPrice(cartItemObject.getString("allprice"));
						cartItem.setPromotion(cartItemObject.getInt("Ispromotion") == 1);
						cartItem.setSettledMonthly(cartItemObject.getInt("accounttype") == 1);
						cartItem.setStatus(cartItemObject.getString("statu"));
						
						// Each cart item copies its son order's supplier login name, so an item on
						// its own tells which supplier it belongs to.
						cartItem.setSupplierLoginName(sonOrder.getSupplierLoginName());
						cartItems.add(cartItem);
					}
					sonOrder.setCartItems(cartItems);
					sonOrders.add(sonOrder);
				}
				order.setSonOrders(sonOrders);
			}
			
			break;
		default:
			break;
		}

		return order;
	}
	
	/**
	 * Parses an order list response of the given B2Type. A null string yields null, while an
	 * unknown B2Type yields an empty list, because the list is created before the switch.
	 */
	public static ArrayList<Order> parseOrder(String orderJSON, int B2Type, boolean isOrderSettledMonthly) throws JSONException {
		ArrayList<Order> orders = null;
		if(orderJSON != null){
			// Both shapes wrap the list in an "orders" array; a missing array throws
			// JSONException.
			JSONArray ordersArray = new JSONObject(orderJSON).getJSONArray("orders");
			orders = new ArrayList<Order>(ordersArray.length());
			switch (B2Type) {
			case ConstB2.B2C:
				for(int i = 0; i < ordersArray.length(); i++){
					JSONObject orderObject = ordersArray.getJSONObject(i);
					Order order = new Order();
					// The list payload names the order number key "Oder", not the "order" key that
					// parseOrderDetail reads, so the two must be kept apart.
					order.setOrderNo(orderObject.getString("Oder"));
					order.setStatus(orderObject.getString("statuid"));
					order.setCreateTime(orderObject.getString("regtime"));
					order.setPayTime(orderObject.getString("paytime"));
					
					order.setTn(orderObject.getString("bankid"));
					order.setTotalPrice(orderObject.getString("gmprice"));
					order.setPostage(orderObject.getString("postage"));
					
					
					// List items get only id, name, colour and image here; quantity and price are
					// set only by parseOrderDetail.
					JSONArray cartItemsArray = orderObject.getJSONArray("products");
					if(cartItemsArray != null && cartItemsArray.length() > 0){
						ArrayList<CartItem> cartItems = new ArrayList<CartItem>(cartItemsArray.length());
						for(int j = 0; j < cartItemsArray.length(); j++){
							B2CCartItem cartItem = new B2CCartItem();
							JSONObject cartItemObject = cartItemsArray.getJSONObject(j);
							int productId = cartItemObject.getInt("productid");
							cartItem.setId(productId);
							cartItem.setProductId(productId);
							
							cartItem.setName(cartItemObject.getString("productname"));
							cartItem.setColor(cartItemObject.getString("type"));
							String imgUrl = cartItemObject.getString("img");
							if (imgUrl != null && !imgUrl.contains("http:")) {
								imgUrl = "http://www.mall.example" + imgUrl;
							}
							cartItem.setImgUrl(imgUrl);
							cartItems.add(cartItem);
						}
						order.setCartItems(cartItems);
					}
					orders.add(order);
				}
				break;
			case ConstB2.B2B:
				for(int i = 0; i < ordersArray.length(); i++){
					JSONObject orderObject = ordersArray.getJSONObject(i);
					Order order = new Order();
					order.setOrderId(orderObject.getInt("orderid"));
					order.setOrderNo(orderObject.getString("ordercode"));
					order.setTotalPrice(orderObject.getString("price"));
					// Here "statu" is read as an int and converted, so 3 becomes "3", whereas
					// parseOrderDetail reads the same key as a string.
					order.setStatus(String.valueOf(orderObject.getInt("statu")));
					order.setCreateTime(orderObject.getString("createtime"));
					order.setTn(orderObject.getString("paycode"));
					order.setPayType(orderObject.getString("paytype"));
					// The monthly-settlement flag is not read from the payload; the caller's
					// isOrderSettledMonthly applies to every order in the list.
					order.setSettledMonthly(isOrderSettledMonthly);
					
					JSONArray cartItemsArray = orderObject.getJSONArray("products");
					if(cartItemsArray != null && cartItemsArray.length() > 0){
						ArrayList<CartItem> cartItems = new ArrayList<CartItem>(cartItemsArray.length());
						for(int j = 0; j < cartItemsArray.length(); j++){
							B2BCartItem cartItem = new B2BCartItem();
							JSONObject cartItemObject = cartItemsArray.getJSONObject(j);
							int productId = cartItemObject.getInt("productid");
							cartItem.setId(productId);
							cartItem.setProductId(productId);
							
							cartItem.setName(cartItemObject.getString("productname"));
							cartItem.setColor(cartItemObject.getString("color") + "，" + cartItemObject.getString("size"));
							String imgUrl = cartItemObject.getString("productimg");
							if (imgUrl != null && !imgUrl.contains("http:")) {
								imgUrl = Urls.getB2BUrl() + imgUrl;
							}
							cartItem.setImgUrl(imgUrl);
							cartItem.setPromotion(cartItemObject.getInt("Ispromotion") == 1);
							// In the isB2BUBuy layout, item-level monthly settlement is forced to
							// false and "accounttype" is not read at all. Otherwise, accounttype 1
							// means true.
							cartItem.setSettledMonthly(ConstB2.isB2BUBuy ? false : cartItemObject.getInt("accounttype") == 1);
							cartItems.add(cartItem);
						}
						order.setCartItems(cartItems);
					}
					orders.add(order);
				}
				break;
			default:
				break;
			}
		}
		return orders;
	}
	
	/**
	 * Parses the "salsreturn" array of refundable B2B items; a null string returns null. Every
	 * entry must carry the keys read below, or JSONException aborts the whole list.
	 */
	public static ArrayList<B2BCartItem> parseApplyRefundItems(String orderJSON) throws JSONException {
		ArrayList<B2BCartItem> b2bCartItems = null;
		if(orderJSON != null){
			JSONArray itemsArray = new JSONObject(orderJSON).getJSONArray("salsreturn");
			b2bCartItems = new ArrayList<B2BCartItem>(itemsArray.length());
			for(int j = 0; j < itemsArray.length(); j++){
				B2BCartItem cartItem = new B2BCartItem();
				JSONObject cartItemObject = itemsArray.getJSONObject(j);
				// The single "id" value fills both the cart item id and the product id.
				int id = cartItemObject.getInt("id");
				cartItem.setId(id);
				cartItem.setProductId(id);
				// The supplier fields "bos" and "SupplierName" are read, and required, only
				// outside the isB2BUBuy layout.
				if(!ConstB2.isB2BUBuy){
					cartItem.setSupplierLoginName(cartItemObject.getString("bos"));
					cartItem.setSupplierName(cartItemObject.getString("SupplierName"));
				}
				cartItem.setNum(cartItemObject.getInt("number"));
				cartItem.setPrice(cartItemObject.getString("price"));
				cartItem.setTotalPrice(cartItemObject.getString("allprice"));
				cartItem.setOrderNo(cartItemObject.getString("ordercode"));
				cartItem.setName(cartItemObject.getString("title"));
				String imgUrl = cartItemObject.getString("img");
				if (imgUrl != null && !imgUrl.contains("http:")) {
					imgUrl = Urls.getB2BUrl() + imgUrl;
				}
				cartItem.setImgUrl(imgUrl);
				cartItem.setRemark(cartItemObject.getString("remark"));
				// Status arrives as an int and is stored as text, so 1 becomes "1".
				cartItem.setStatus(cartItemObject.getInt("statu")+"");
				// The creation time key differs by layout: "createtime" when isB2BUBuy is set,
				// "cratetime" otherwise.
				cartItem.setCreateTime(cartItemObject.getString(ConstB2.isB2BUBuy?"createtime":"cratetime"));
				cartItem.setColor(cartItemObject.getString("color") + "，" + cartItemObject.getString("size"));
				b2bCartItems.add(cartItem);
			}
		}
		return b2bCartItems;
	}
	
	/**
	 * With isGetAll, the "promotion" key holds an array of summaries. Otherwise it holds one
	 * object, returned with its products as a one-element list. Returns null when
	 * PControler2.isEmpty reports the input empty.
	 */
	public static ArrayList<Promotion> parseB2BPromotion(String b2bPromotionJSON, boolean isGetAll) throws JSONException {
		ArrayList<Promotion> promotionList = null;
		if (!PControler2.isEmpty(b2bPromotionJSON)) {
			if (isGetAll) {
				JSONObject jsonObjectPromotion = new JSONObject(b2bPromotionJSON);
				JSONArray jsonPromotions = jsonObjectPromotion.getJSONArray("promotion");
				Promotion promotion = null;
				promotionList = new ArrayList<Promotion>(jsonPromotions.length());
				for (int i = 0; i < jsonPromotions.length(); i++) {
					JSONObject jsonObject = jsonPromotions.getJSONObject(i);
					promotion = new Promotion();
					int id = jsonObject.getInt("id");
					promotion.setId(id);
					promotion.setTitle(jsonObject.getString("title"));
					promotion.setSupplierName(jsonObject.getString("supplierName"));
					promotion.setSupplierLoginName(jsonObject.getString("supplierlognid"));
					String imgUrl = jsonObject.getString("mainImgUrl");
					if (imgUrl != null && !imgUrl.contains("http:")) {
						imgUrl = Urls.getB2BUrl() + imgUrl;
					}
					promotion.setPromotionPhoto(imgUrl);
					promotion.setPrice(jsonObject.getString("originalPrice"));
					promotion.setPromotionPrice(jsonObject.getString("promotionPrice"));
					promotion.setStart(jsonObject.getBoolean("isStart"));
					promotion.setStartTime(jsonObject.getString("starttime"));
					promotion.setEndTime(jsonObject.getString("endTime"));
					promotionList.add(promotion);
				}
			} else {
				JSONObject jsonObjectPromotion = new JSONObject(b2bPromotionJSON);
				JSONObject jsonObject = jsonObjectPromotion.getJSONObject("promotion");
				B2BItem b2bItem = null;
				promotionList = new ArrayList<Promotion>(1);
				Promotion promotion = new Promotion();
				int id = jsonObject.getInt("id");
				promotion.setId(id);
				promotion.setTitle(jsonObject.getString("title"));
				promotion.setSupplierName(jsonObject.getString("supplierName"));
				promotion.setSupplierLoginName(jsonObject.getString("supplierlognid"));
				String imgUrl = jsonObject.getString("mainImgUrl");
				if (imgUrl != null && !imgUrl.contains("http:")) {
					imgUrl = Urls.getB2BUrl() + imgUrl;
				}
				promotion.setPromotionPhoto(imgUrl);
				promotion.setPrice(jsonObject.getString("originalPrice"));
				promotion.setPromotionPrice(jsonObject.getString("promotionPrice"));
				promotion.setStart(jsonObject.getBoolean("isStart"));
				promotion.setStartTime(jsonObject.getString("starttime"));
				promotion.setEndTime(jsonObject.getString("endTime"));
				// The description link is built from the promotion id, so id 15 gives
				// "...promotiondesc.aspx?id=15".
				promotion.setDesLink("http://b2b.portal.example:828/json/promotiondesc.aspx?id=" + id);
				// Products are read only in single-promotion mode. Each keeps just its id,
				// "pname", image, and "originalPrice" as the market price.
				JSONArray jsonProducts = jsonObject.getJSONArray("products");
				// An empty products array leaves the promotion without an item list.
				if (jsonProducts != null && jsonProducts.length() > 0) {
					ArrayList<B2BItem> b2bItemList = new ArrayList<B2BItem>(jsonProducts.length());
					for (int j = 0; j < jsonProducts.length(); j++) {
						b2bItem = new B2BItem();
						b2bItem.setId(jsonProducts.getJSONObject(j).getInt("id"));
						b2bItem.setTitle(jsonProducts.getJSONObject(j).getString("pname"));
						String mainImgUrl = jsonProducts.getJSONObject(j).getString("mainImgUrl");
						if (mainImgUrl != null && !mainImgUrl.contains("http:")) {
							mainImgUrl = Urls.getB2BUrl() + mainImgUrl;
						}
						b2bItem.setImgUrl1(mainImgUrl);
						b2bItem.setMarketPrice(jsonProducts.getJSONObject(j).getString("originalPrice"));
						b2bItemList.add(b2bItem);
					}
					promotion.setItemList(b2bItemList);
				}
				promotionList.add(promotion);
			}
		}

		return promotionList;
	}
	
	/**
	 * With isGetAll, expects a "product" array of summaries; otherwise expects a single product
	 * detail whose "status" must be true. Returns null for empty input or a false status,
	 * otherwise a list.
	 */
	public static ArrayList<B2BItem> parseB2BItem(String b2bItemJSON, boolean isGetAll) throws JSONException {
		ArrayList<B2BItem> itemList = null;
		if (!PControler2.isEmpty(b2bItemJSON)) {
			B2BItem b2bItem = null;
			if (isGetAll) {
				JSONObject jsonB2BItem = new JSONObject(b2bItemJSON);
				JSONArray jsonProducts = jsonB2BItem.getJSONArray("product");
				itemList = new ArrayList<B2BItem>(jsonProducts.length());
				for (int i = 0; i < jsonProducts.length(); i++) {
					JSONObject jsonProduct = jsonProducts.getJSONObject(i);
					b2bItem = new B2BItem();
					int id = jsonProduct.getInt("id");
					b2bItem.setId(id);
					b2bItem.setTitle(jsonProduct.getString("productName"));
					b2bItem.setSupplierName(jsonProduct.getString("supplierName"));
					b2bItem.setSupplierLoginName(jsonProduct.getString("supplierlognid"));
					// "click" becomes the hit count. Summaries carry no type, image list or
					// properties.
					b2bItem.setHitNum(jsonProduct.getInt("click"));
					
					
					String mainImgUrl = jsonProduct.getString("mainImgUrl");
					if (mainImgUrl != null && !mainImgUrl.contains("http:")) {
						mainImgUrl = Urls.getB2BUrl() + mainImgUrl;
					}
					b2bItem.setImgUrl1(mainImgUrl);
					b2bItem.setMarketPrice(jsonProduct.getString("price"));
					b2bItem.setDiscountPrice(jsonProduct.getString("specificPrice"));
					// The payload holds no image size, so a fixed 1 by 1 is stored; the ad branch
					// of parseB2CItem reads real sizes instead.
					b2bItem.setHeight(1);
					b2bItem.setWidth(1);
					itemList.add(b2bItem);
				}
			} else {
				JSONObject jsonProduct = new JSONObject(b2bItemJSON);
				boolean status = jsonProduct.getBoolean("status");
				if (status) {
					itemList = new ArrayList<B2BItem>(1);
					b2bItem = new B2BItem();
					int id = jsonProduct.getInt("id");
					b2bItem.setId(id);
					b2bItem.setItemType(jsonProduct.getInt("type"));
					b2bItem.setTitle(jsonProduct.getString("productName"));
					b2bItem.setSupplierName(jsonProduct.getString("supplierName"));
					b2bItem.setSupplierLoginName(jsonProduct.getString("supplierlognid"));
					
					// Image URLs come as one ";"-separated string; relative ones get the B2B host prefix
					String imgUrlStrings = jsonProduct.getString("imgUrls");
					if (imgUrlStrings != null) {
						String[] imgUrls = imgUrlStrings.split(";");
						if (imgUrls != null && imgUrls.length > 0) {
							for (int j = 0; j < imgUrls.length; j++) {
								if (imgUrls[j] != null && !imgUrls[j].contains("http:")) {
									imgUrls[j] = Urls.getB2BUrl() + imgUrls[j];
								}
							}
							b2bItem.setImgUrl1(imgUrls[0]);
							b2bItem.setImgUrls(imgUrls);
						}
					}
					
					// The detail page link is the B2B description URL with the product id appended
					// as text.
					b2bItem.setLinkUrl(Urls.getB2BItemDescUrl() + id);
					b2bItem.setMarketPrice(jsonProduct.getString("price"));
					b2bItem.setDiscountPrice(jsonProduct.getString("specificPrice"));
					b2bItem.setPruductNum(jsonProduct.getString("pruductNum"));
					
					// Each "property" entry is an object with one key that maps to an array of
					// choices, so {"color":["red","blue"]} becomes "color" -> ["red","blue"].
					JSONArray propertyArray = jsonProduct.getJSONArray("property");
					if (propertyArray != null && propertyArray.length() > 0) {
						Map<String, String[]> propertyMap = new HashMap<String, String[]>(propertyArray.length());
						for (int j = 0; j < propertyArray.length(); j++) {
							JSONObject propertyObject = propertyArray.getJSONObject(j);
							JSONArray names = propertyObject.names();
							if (names != null && names.length() > 0) {
								// Only the first listed name of each entry is read, so extra keys
								// in the same entry are ignored. A name repeated in a later entry
								// replaces the earlier values in the map.
								String name = names.getString(0);
								JSONArray valueArray = propertyObject.getJSONArray(name);
								String[] values = new String[valueArray.length()];
								for (int k = 0; k < valueArray.length(); k++) {
									values[k] = valueArray.getString(k);
								}
								propertyMap.put(name, values);
							}
						}
						b2bItem.setPropertys(propertyMap);
					}
					b2bItem.setHeight(1);
					b2bItem.setWidth(1);
					itemList.add(b2bItem);
				}
			}
		}

		return itemList;
	}
	
	/**
	 * Parses B2C listings from the "tbasstr" array, where mallType picks the layout and is stamped
	 * on every item. Returns null when PControler2.isEmpty reports the input empty.
	 */
	public static List<B2CItem> parseB2CItem(String json, int mallType) throws JSONException {
		List<B2CItem> data = null;
		if (!PControler2.isEmpty(json)) {
			JSONObject jsonB2CItem = new JSONObject(json);
			JSONArray jsonB2CItems = jsonB2CItem.getJSONArray("tbasstr");
			data = new ArrayList<B2CItem>(jsonB2CItems.length());
			if (mallType == ConstB2.MallType.BEAUTYGOODS) {
				for (int i = 0; i < jsonB2CItems.length(); i++) {
					// Each entry has its own try block, so a malformed entry is logged and skipped
					// while the rest are still added. The result can therefore hold fewer items
					// than the array.
					try {
						JSONObject jsonObjectBeautyGoods = jsonB2CItems.getJSONObject(i);
						B2CItem beautygoods = new B2CItem();
						int id = jsonObjectBeautyGoods.getInt("id");
						beautygoods.setId(id);
						beautygoods.setSupplierLoginName(jsonObjectBeautyGoods.getString("supplierid"));
						beautygoods.setTitle(jsonObjectBeautyGoods.getString("productname"));
						String imgUrlStrings = jsonObjectBeautyGoods.getString("imgurl");
						if (imgUrlStrings != null) {
							String[] imgUrls = imgUrlStrings.split(";");
							if (imgUrls != null && imgUrls.length > 0) {
								for (int j = 0; j < imgUrls.length; j++) {
									if (imgUrls[j] != null && !imgUrls[j].contains("http:")) {
										imgUrls[j] = "http://www.mall.example" + imgUrls[j];
									}
								}
								beautygoods.setImgUrl1(imgUrls[0]);
								beautygoods.setImgUrls(imgUrls);
								
							}
						}
						// Unlike the B2B path, the description link is built from a fixed mall URL
						// plus the id.
						beautygoods.setLinkUrl("http://www.mall.example/json/productdesc.aspx?id=" + id);
						beautygoods.setMarketPrice(jsonObjectBeautyGoods.getString("price"));
						// "pmhprice" supplies the discount price and "pruductnum" the stock text.
						// These lowercase keys differ from the B2B detail keys.
						beautygoods.setDiscountPrice(jsonObjectBeautyGoods.getString("pmhprice"));
						beautygoods.setPostage(jsonObjectBeautyGoods.getString("postage"));
						beautygoods.setPruductNum(jsonObjectBeautyGoods.getString("pruductnum"));
						
						JSONArray propertyArray = jsonObjectBeautyGoods.getJSONArray("property");
						if (propertyArray != null && propertyArray.length() > 0) {
							Map<String, String[]> propertyMap = new HashMap<String, String[]>(propertyArray.length());
							for (int j = 0; j < propertyArray.length(); j++) {
								JSONObject propertyObject = propertyArray.getJSONObject(j);
								JSONArray names = propertyObject.names();
								if (names != null && names.length() > 0) {
									String name = names.getString(0);
									JSONArray valueArray = propertyObject.getJSONArray(name);
									String[] values = new String[valueArray.length()];
									for (int k = 0; k < valueArray.length(); k++) {
										values[k] = valueArray.getString(k);
									}
									propertyMap.put(name, values);
								}
							}
							beautygoods.setPropertys(propertyMap);
						}
						beautygoods.setHeight(1);
						beautygoods.setWidth(1);
						// "hit" becomes the hit count, and mallType is stored so the item's layout
						// stays known after parsing.
						beautygoods.setHitNum(jsonObjectBeautyGoods.getInt("hit"));
						beautygoods.setMallType(mallType);
						data.add(beautygoods);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				for (int i = 0; i < jsonB2CItems.length(); i++) {
					try {
						JSONObject jsonObjectTaoBaoAD = jsonB2CItems.getJSONObject(i);
						B2CItem taoBaoAD = new B2CItem();
						taoBaoAD.setId(jsonObjectTaoBaoAD.getInt("id"));
						taoBaoAD.setTitle(jsonObjectTaoBaoAD.getString("title"));
						// This layout's image path always gets the host prefixed, with no "http:"
						// check, while the link URL is used exactly as received.
						taoBaoAD.setImgUrl1("http://portal.example" + jsonObjectTaoBaoAD.getString("imgurl"));
						taoBaoAD.setLinkUrl(jsonObjectTaoBaoAD.getString("linkurl"));
						taoBaoAD.setMarketPrice(jsonObjectTaoBaoAD.getString("scprice"));
						taoBaoAD.setDiscountPrice(jsonObjectTaoBaoAD.getString("saleprice"));
						// Real display dimensions come from "imgheigth" and "imgwidth", read
						// exactly as named.
						taoBaoAD.setHeight(jsonObjectTaoBaoAD.getInt("imgheigth"));
						taoBaoAD.setWidth(jsonObjectTaoBaoAD.getInt("imgwidth"));
						taoBaoAD.setHitNum(jsonObjectTaoBaoAD.getInt("hitnum"));
						taoBaoAD.setMallType(mallType);
						data.add(taoBaoAD);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
		return data;
	}

}
