// Stand-in for the IM voice SDK's own copy of Gson: hands on to Google's Gson.
package com.yaya.gson;

public class Gson {

    public String toJson(Object src) {
        return new com.google.gson.Gson().toJson(src);
    }
}
