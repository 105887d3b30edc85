package com.misaren.explorer.data.axml.decode;

/**
 * An AXML node type named by IVisitor.visit; nothing in the app builds one yet, so the type
 * carries no members.
 */
public class BTagNode {
}
