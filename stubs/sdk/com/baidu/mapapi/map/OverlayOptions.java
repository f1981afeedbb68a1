package com.baidu.mapapi.map;

// Stands in for the Baidu map SDK's OverlayOptions: what an overlay is made from.
public abstract class OverlayOptions {

	abstract Overlay create();
}
