/*
 * Holds a failure result: a message that is empty by default and a success flag that starts false.
 */
package com.altavio.models;

/**
 * 失败的错误信息
 *
 */
public class ErrorModel {
    //出错的信息
    public String message="";
    //成功与否
    public boolean success=false;
    public void setMessage(String message) {
        this.message = message;
    }
    public void setSuccess(boolean success) {
        this.success = success;
    }
    
}
