/*
 * Names the four HTTP methods a request can use.
 */
package com.quateto.data.constants;

public enum HTTPRequestType {
    POST, GET, DELETE, PUT;
}
