/*
 * Array insertion helper that builds a fresh array one element longer than the input, so the
 * caller's array is never modified.
 */
package com.velreren.utils;

import java.lang.reflect.Array;

public class ArrayUtils {

	/**
	 * 返回在 index 处插入 element 后的新数组，类型与原数组相同，如 {red,blue} 在 0 处加 prompt 得
	 * {prompt,red,blue}；array 为 null 时返回只含 element 的数组。
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] add(T[] array, int index, T element) {
		if (array == null) {
			// With no array to copy, element's runtime class sets the array type, so element must
			// not be null here.
			T[] result = (T[]) Array.newInstance(element.getClass(), 1);
			result[0] = element;
			return result;
		}
		T[] result = (T[]) Array.newInstance(array.getClass().getComponentType(), array.length + 1);
		// index must lie in 0..length; outside that range, arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(array, 0, result, 0, index);
		result[index] = element;
		System.arraycopy(array, index, result, index + 1, array.length - index);
		return result;
	}
}
