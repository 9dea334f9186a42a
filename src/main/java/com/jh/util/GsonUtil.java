/*
 * Wraps one shared Gson instance whose only customization is a Date adapter. It offers formatting,
 * single-object parsing that swallows errors, and list parsing that lets them propagate.
 */
package com.jh.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * JSON与对象的转换；日期按WCF的 "/Date(毫秒)/" 格式收发
 */
public class GsonUtil {

	private static final Gson gson = new GsonBuilder()
			.registerTypeAdapter(Date.class, new TypeAdapter<Date>() {

				@Override
				public void write(JsonWriter out, Date value) throws IOException {
					// A null date is written as JSON null; any other date becomes its millisecond
					// count, and a negative count keeps its sign.
					if (value == null) {
						out.nullValue();
					} else {
						out.value("/Date(" + value.getTime() + ")/");
					}
				}

				@Override
				public Date read(JsonReader in) throws IOException {
					if (in.peek() == JsonToken.NULL) {
						in.nextNull();
						return null;
					}
					String text = in.nextString();
					// After '(' it reads an optional minus sign and then digits, stopping at the
					// first other character, so a trailing offset is ignored: "/Date(-1000+0800)/"
					// yields -1000. Text with no digits there makes parseLong throw.
					int start = text.indexOf('(');
					int end = start + 1;
					if (end < text.length() && text.charAt(end) == '-') {
						end++;
					}
					while (end < text.length() && Character.isDigit(text.charAt(end))) {
						end++;
					}
					return new Date(Long.parseLong(text.substring(start + 1, end)));
				}
			}).create();

	public static String format(Object object) {
		return gson.toJson(object);
	}

	/**
	 * 解析失败或内容为空时返回null
	 */
	public static <T> T parseMessage(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (Exception e) {
			LogUtil.println("parseMessage " + clazz.getSimpleName() + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * 解析JSON数组，格式错误时抛出异常
	 */
	public static <T> List<T> parseList(String json, Class<T> clazz) {
		// Each element is converted separately with the Class, because passing List.class to
		// fromJson would lose T through erasure and produce maps. Input that is not an array
		// throws from getAsJsonArray.
		JsonArray array = JsonParser.parseString(json).getAsJsonArray();
		List<T> list = new ArrayList<T>();
		for (JsonElement element : array) {
			list.add(gson.fromJson(element, clazz));
		}
		return list;
	}
}
