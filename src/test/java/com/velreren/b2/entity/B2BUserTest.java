/*
 * Robolectric tests for B2BUser: one round-trips a login reply through JsonTempPrefs and parses it
 * back, and the other checks that picking a customer switches the phone the user reports.
 */
package com.velreren.b2.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import com.velreren.prefs.JsonTempPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class B2BUserTest {
	/**
	 * Single quotes are accepted by org.json's lenient parser, so the reply needs no escaping
	 * inside the Java string.
	 */
	private static final String LOGIN_REPLY = "{'status':1,'id':7,'phone':'13800000001','name':'张三',"
			+ "'email':'a@x.cn','password':'e14fcd72fc01736928c70c08a0328de5','usertype':'2','photo':'/up/7.jpg',"
			+ "'car':3,'firstlogin':false}";

	@Test
	public void loginReplyKeptInPrefsGivesTheUserAtNextStart() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		JsonTempPrefs.setB2BUser(context, LOGIN_REPLY);
		B2BUser user = B2BUser.getUser(new JSONObject(JsonTempPrefs.getB2BUser(context)));
		// Keys follow the server's spellings: car gives the cart item count, usertype stays a
		// string and firstlogin is a boolean.
		assertEquals(7, user.getId());
		assertEquals("e14fcd72fc01736928c70c08a0328de5", user.getPassword());
		assertEquals("2", user.getUserType());
		assertEquals(3, user.getCartItemNum());
		assertFalse(user.isFirstLogin());
		// With no customer selected, getCustomerPhone falls back to the user's own phone.
		assertEquals("13800000001", user.getCustomerPhone());
	}

	@Test
	public void customerPhoneIsTheSelectedCustomersOnceOneIsPicked() throws Exception {
		B2BUser promoter = B2BUser.getUser(new JSONObject(LOGIN_REPLY));
		Customer customer = new Customer();
		customer.setPhone("13900000002");
		promoter.setSelectedCustomer(customer);
		assertEquals("13900000002", promoter.getCustomerPhone());
	}
}
