package com.android.volley;

public interface Cache {
}
