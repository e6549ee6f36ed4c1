/*
 * Holds a key string and a value string set in the constructor and read back through getKey and
 * getValue.
 */
package com.vivo.scanner.common;

public class StringPair {
    private String key;
    private String value;
    public StringPair(String key,String value){
        this.key = key;
        this.value = value;
    }

    public String getKey(){
        return key;
    }
    public String getValue(){
        return value;
    }
}
