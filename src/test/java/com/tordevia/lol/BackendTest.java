/*
 * Saves a user object to the backend and then queries it back by nickname, checking that the id
 * assigned on save is the one found. A second test empties the application key and expects the
 * save to fail with the message "-1". Callback arguments are collected in order in one shared
 * list.
 */
package com.tordevia.lol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;
import com.tordevia.lol.po.POUser;
import com.tordevia.parse.FindCallback;
import com.tordevia.parse.Parse;
import com.tordevia.parse.ParseGsonObject;
import com.tordevia.parse.ParseQueryGson;
import com.tordevia.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BackendTest extends StubTest {

	/**
	 * Index 0 holds the save callback's exception, which is null on success; index 1 holds the
	 * list the query returned.
	 */
	private final List<Object> results = new ArrayList<Object>();

	@Test
	public void savedObjectIsFound() throws Exception {
		POUser user = new POUser();
		user.nickname = "小明";
		user.age = 20;
		ParseGsonObject<POUser> object = new ParseGsonObject<POUser>(POUser.className, user, null);
		object.save(new SaveCallback() {
			@Override
			public void done(Exception e) {
				results.add(e);
			}
		});
		// This is read without waiting, so the save callback must already have run when save
		// returned.
		assertNull(results.get(0));
		assertFalse(object.getObjectId().isEmpty());

		new ParseQueryGson<POUser>(POUser.className, new TypeToken<List<POUser>>() {}.getType())
				.whereEqualTo("nickname", "小明").find(new FindCallback<POUser>() {
					@Override
					public void done(List<POUser> values, Exception e) {
						results.add(values);
					}
				});
		// The query answers asynchronously, so the test waits until its list has been added.
		await(() -> results.size() == 2);
		@SuppressWarnings("unchecked")
		List<POUser> found = (List<POUser>) results.get(1);
		assertEquals(1, found.size());
		assertEquals(object.getObjectId(), found.get(0).objectId);
		assertEquals(20, found.get(0).age);
		assertEquals("小明", found.get(0).nickname);
	}

	@Test
	public void refusedSaveReportsMinusOne() {
		Parse.setApplicationKey("");
		new ParseGsonObject<POUser>(POUser.className, new POUser(), null).save(new SaveCallback() {
			@Override
			public void done(Exception e) {
				results.add(e);
			}
		});
		assertEquals("-1", ((Exception) results.get(0)).getMessage());
	}
}
