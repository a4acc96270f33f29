/*
 * Checks the reflection-driven entity layer. BaseInfo reads JSON into JSONField-marked fields by
 * key or alias, including lists, nested objects and a "data" object. ParcelableInfo writes those
 * fields to a Parcel and reads them back, and toBundle and fromBundle copy them through a Bundle.
 * BaseRequestEntity turns RequestParam fields plus device fields into request parameters and JSON.
 * The nested classes are small fixtures, one per field kind. throughParcel writes one object and
 * reads it into another from position zero, and DataType maps request and response classes to type
 * numbers in both directions.
 */
package com.solririo.measure.datacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.solririo.measure.Config;
import com.solririo.measure.StartupInfo;
import com.solririo.measure.StartupRequest;
import com.solririo.measure.util.HardWare;
import com.solririo.measure.util.Point;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EntitiesTest {
	/**
	 * Minimal entity used as a list element and nested object in Holder, and as a class DataType
	 * does not know.
	 */
	public static class Item extends BaseInfo {
		@JSONField(key = "name")
		String name;
	}

	public static class Holder extends BaseInfo {
		/**
		 * The test JSON carries only "t2", so this field can only be filled from its second alias.
		 */
		@JSONField(key = "title", aliakey = "t1", aliakey2 = "t2")
		String title;
		@JSONField(key = "count")
		int count;
		@JSONField(key = "on")
		boolean on;
		@JSONField(key = "ids")
		ArrayList<Integer> ids;
		/**
		 * Filled in the test only through the alias "list".
		 */
		@JSONField(key = "items", aliakey = "list")
		ArrayList<Item> items;
		@JSONField(key = "item")
		Item item;
	}

	public static class Part extends ParcelableInfo {
		/**
		 * Builds an empty Part and fills it with readFromParcel. The parcel must already be
		 * positioned at the start of what writeToParcel wrote.
		 */
		public static final Parcelable.Creator<Part> CREATOR = new Parcelable.Creator<Part>() {
			@Override
			public Part createFromParcel(Parcel source) {
				Part part = new Part();
				part.readFromParcel(source);
				return part;
			}

			@Override
			public Part[] newArray(int size) {
				return new Part[size];
			}
		};
		@JSONField(key = "id")
		int id;
		@JSONField(key = "size")
		long size;
		@JSONField(key = "ratio")
		double ratio;
		@JSONField(key = "on")
		boolean on;
		@JSONField(key = "name")
		String name;
		@JSONField(key = "tags")
		ArrayList<String> tags;
		/**
		 * Self-typed field. The parcel test shows that a null child of a child comes back as null.
		 */
		@JSONField(key = "child")
		Part child;

		@Override
		public Parcelable.Creator<Part> getCreator() {
			return CREATOR;
		}
	}

	/**
	 * Covers a boxed Integer and a list whose element type is the type variable T. getCreator
	 * returns null, so the test reads it back only through throughParcel.
	 */
	public static class Boxed<T> extends ParcelableInfo {
		@JSONField(key = "reading")
		Integer reading;
		@JSONField(key = "marks")
		ArrayList<T> marks;
		@JSONField(key = "name")
		String name;

		@Override
		public Parcelable.Creator<Boxed<T>> getCreator() {
			return null;
		}
	}

	/**
	 * Holds a Point, a Parcelable from the util package, to check Parcelable fields through both
	 * Parcel and Bundle.
	 */
	public static class Placed extends ParcelableInfo {
		@JSONField(key = "at")
		Point at;
		@JSONField(key = "caption")
		String caption;

		public Point getAt() { return at; }
		public void setAt(Point at) { this.at = at; }
		public String getCaption() { return caption; }
		public void setCaption(String caption) { this.caption = caption; }

		@Override
		public Parcelable.Creator<Placed> getCreator() {
			return null;
		}
	}

	/**
	 * Writing leaves the parcel position at the end, so it is reset to 0 before reading. The
	 * parcel is recycled only after out has been filled.
	 */
	private static <T extends ParcelableInfo> T throughParcel(ParcelableInfo in, T out) {
		Parcel parcel = Parcel.obtain();
		in.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		out.readFromParcel(parcel);
		parcel.recycle();
		return out;
	}

	/**
	 * Every field has a getter and setter; this fixture is used for the Bundle round trip.
	 */
	public static class Card extends BaseInfo {
		@JSONField(key = "n")
		int n;
		@JSONField(key = "label")
		String label;
		@JSONField(key = "isOn")
		boolean isOn;
		@JSONField(key = "part")
		Part part;
		@JSONField(key = "parts")
		ArrayList<Part> parts;

		public int getN() { return n; }
		public void setN(int n) { this.n = n; }
		public String getLabel() { return label; }
		public void setLabel(String label) { this.label = label; }
		public boolean isOn() { return isOn; }
		public void setOn(boolean on) { isOn = on; }
		public Part getPart() { return part; }
		public void setPart(Part part) { this.part = part; }
		public ArrayList<Part> getParts() { return parts; }
		public void setParts(ArrayList<Part> parts) { this.parts = parts; }
	}

	/**
	 * The field defaults cover a set string, an int of 0, a null string, an empty string and a
	 * RequestParam without a key.
	 */
	public static class Ask extends BaseRequestEntity {
		@RequestParam(key = "q")
		String q = "cm";
		@RequestParam(key = "n")
		int n;
		@RequestParam(key = "none")
		String none;
		@RequestParam(key = "empty")
		String empty = "";
		@RequestParam
		String noKey = "x";

		@Override
		public String getRequestUrl() {
			return Config.server + "/ask";
		}
	}

	@Test
	public void fromJSONObjectReadsKeysAliasesListsNestedObjectsAndData() throws Exception {
		Holder h = new Holder();
		// count is 3 at the top level but 7 inside "data", and 7 is expected, so the "data"
		// object's fields win over top-level ones.
		h.fromJSONObject(new JSONObject("{\"status\":\"200\",\"t2\":\"by alias\",\"count\":3,\"on\":true,\"ids\":[1,2],"
				+ "\"list\":[{\"name\":\"a\"},{\"name\":\"b\"}],\"item\":{\"name\":\"n\"},"
				+ "\"data\":{\"count\":7}}"));
		// A status of "200" is not an error.
		assertFalse(h.isError());
		assertEquals("by alias", h.title);
		assertEquals(7, h.count);
		assertTrue(h.on);
		assertEquals(Arrays.asList(1, 2), h.ids);
		assertEquals(2, h.items.size());
		assertEquals("b", h.items.get(1).name);
		assertEquals("n", h.item.name);
	}

	@Test
	public void bundleRoundTrip() {
		Card card = new Card();
		card.n = 5;
		card.label = "card";
		card.isOn = true;
		card.part = new Part();
		card.parts = new ArrayList<Part>(Arrays.asList(new Part()));
		Bundle bundle = card.toBundle();
		Card back = new Card();
		back.fromBundle(bundle);
		assertEquals(5, back.n);
		assertEquals("card", back.label);
		assertTrue(back.isOn);
		// assertSame shows that the Part instance itself goes into the Bundle and comes back,
		// rather than being rebuilt.
		assertSame(card.part, back.part);
		assertEquals(card.parts, back.parts);
	}

	@Test
	public void parcelRoundTrip() {
		Part part = new Part();
		part.id = 4;
		// 1L << 40 is beyond the int range, so any narrowing of the long would show.
		part.size = 1L << 40;
		// 0.625 is exact in binary, so a delta of 0 is enough.
		part.ratio = 0.625;
		part.on = true;
		part.name = "box";
		part.tags = new ArrayList<String>(Arrays.asList("a", "b"));
		part.child = new Part();
		part.child.name = "child";
		Parcel parcel = Parcel.obtain();
		part.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Part back = Part.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertEquals(4, back.id);
		assertEquals(1L << 40, back.size);
		assertEquals(0.625, back.ratio, 0);
		assertTrue(back.on);
		assertEquals("box", back.name);
		assertEquals(part.tags, back.tags);
		assertEquals("child", back.child.name);
		// The grandchild was never set, so a null nested field must survive as null.
		assertNull(back.child.child);
	}

	@Test
	public void boxedAndTypeVariableFieldsGoThroughAParcel() {
		Boxed<String> boxed = new Boxed<String>();
		boxed.reading = 451;
		boxed.marks = new ArrayList<String>(Arrays.asList("hot"));
		boxed.name = "thermo";
		Boxed<String> back = throughParcel(boxed, new Boxed<String>());
		assertEquals(Integer.valueOf(451), back.reading);
		assertEquals(boxed.marks, back.marks);
		assertEquals("thermo", back.name);
	}

	@Test
	public void parcelableFieldsComeBackFromParcelAndBundle() {
		Placed placed = new Placed();
		placed.at = new Point(12.5, 40.25);
		placed.caption = "corner";
		Placed back = throughParcel(placed, new Placed());
		assertEquals(40.25, back.at.y, 0);
		assertEquals("corner", back.caption);
		Placed fromBundle = new Placed();
		fromBundle.fromBundle(placed.toBundle());
		assertEquals(12.5, fromBundle.at.x, 0);
	}

	@Test
	public void requestParamsAndJSON() throws Exception {
		// an earlier test's activity may have left HardWare holding its application
		HardWare.free();
		// Binds HardWare to the test application so udid and the other device fields come from it.
		HardWare.getInstance(RuntimeEnvironment.getApplication());
		try {
			Map<String, String> params = new Ask().getParams();
			// Only q and n come from the entity's own fields, plus six added device fields. The
			// null "none", the empty "empty" and the keyless field are left out.
			assertEquals(new HashSet<String>(Arrays.asList("q", "n", "udid", "v", "dist", "platform", "dosv", "language")),
					params.keySet());
			assertEquals("cm", params.get("q"));
			// An int of 0 is sent as the string "0".
			assertEquals("0", params.get("n"));
			assertEquals("1.0.0", params.get("v"));
			assertEquals(Config.dist, params.get("dist"));
			assertEquals("android", params.get("platform"));
			assertEquals(HardWare.getUdid(RuntimeEnvironment.getApplication()), params.get("udid"));
			JSONObject json = new Ask().toJSONObject();
			// The JSON holds the same number of entries as the parameter map, and values stay
			// strings, as n shows.
			assertEquals(params.size(), json.length());
			assertEquals("0", json.get("n"));
			assertEquals(params.get("udid"), json.get("udid"));
		}
		finally {
			// Freed again so later tests do not inherit this application.
			HardWare.free();
		}
	}

	@Test
	public void dataTypeLookups() {
		assertEquals(DataType.Startup, DataType.getDataType(new StartupRequest()));
		assertEquals(DataType.Startup, DataType.getDataType(new StartupInfo()));
		assertEquals(StartupRequest.class, DataType.getRequestClass(DataType.Startup));
		assertEquals(StartupInfo.class, DataType.getResponseClass(DataType.Startup));
		// Classes DataType does not know map to 0.
		assertEquals(0, DataType.getDataType(new Ask()));
		assertEquals(0, DataType.getDataType(new Item()));
		// DataChanged has a type number but no request or response class, so both lookups return
		// null.
		assertNull(DataType.getRequestClass(DataType.DataChanged));
		assertNull(DataType.getResponseClass(DataType.DataChanged));
	}
}
