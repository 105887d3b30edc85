package com.misaren.explorer.data.axml.decode;

/**
 * Named by IAXMLSerialize.read/write; nothing in the app reads or writes AXML chunks yet, so the
 * type carries no members.
 */
public class IntWriter {
}
