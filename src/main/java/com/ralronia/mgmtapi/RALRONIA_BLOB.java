/*
 * Wraps one public string, starting empty, which toString returns as is.
 */
package com.ralronia.mgmtapi;

public class RALRONIA_BLOB {

    public String blob;


    public RALRONIA_BLOB(){
        this.blob = "";
    }

    @Override
    public String toString() {
        return this.blob;
    }
}
