package com.tapjoy;

// Stand-in for the Tapjoy SDK's action request, written from the app's calls (used only as a type).
public interface TJActionRequest {
}
