package com.mimevex.plsql;

/**
 * ConvertException is a class to handle exceptions thrown during
 * convertion.
 */
public class ConvertException extends Exception {
    String message = null;

    public ConvertException() {
        super();
    }

    /**
     * The message is stored in this class rather than passed to super, so getMessage stays null
     * and only toString shows it.
     */
    public ConvertException(String mesg) {
        super();
        message = mesg;
    }

    public String toString() {
        if (message != null) {
            return message;
        } else return "ConvertException";
    }
}
