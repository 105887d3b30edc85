/*
 * Lets a node pass itself to an IVisitor's matching visit overload.
 */
package com.misaren.explorer.data.axml.decode;

/**
 * AXML 解析
 */
public interface IVisitable {
    void accept(IVisitor visitor);
}
