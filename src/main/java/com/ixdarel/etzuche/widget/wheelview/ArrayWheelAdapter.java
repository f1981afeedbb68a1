/*
 * Holds the item array that WheelView reads directly for its count, width and drawing, and getItem
 * returns the element at an index.
 */
package com.ixdarel.etzuche.widget.wheelview;

/**
 * WheelView的数组适配器：第index项即items[index]。
 */
public class ArrayWheelAdapter<T> {

	protected T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public T getItem(int index) {
		return items[index];
	}
}
