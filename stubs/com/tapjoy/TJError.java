package com.tapjoy;

// Stand-in for the Tapjoy SDK's request error, written from the app's calls (used only as a type).
public class TJError {
}
