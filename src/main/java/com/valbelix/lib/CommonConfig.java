package com.valbelix.lib;

/** Common config shared by library modules */
public class CommonConfig {

    /**
     * Debug mode<br>
     * default value : false
     * */
	public static final boolean DEBUG = false;

	/**
     * using UMeng analysis<br>
     * default value : true
     * */
	public static final boolean UMENG = true;
}
