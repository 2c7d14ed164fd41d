/*
 * Plain record of an id and two long timestamps, all public and set without checks.
 */
package com.solvonex.translator.model;

public class BaseDescriptor {
    public String id;
    public long createdAt;
    public long lastAccess;
}
