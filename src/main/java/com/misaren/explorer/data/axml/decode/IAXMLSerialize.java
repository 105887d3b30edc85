/*
 * Defines a contract for a part that reads itself from an IntReader and writes itself to an
 * IntWriter, and carries an int type and size.
 */
package com.misaren.explorer.data.axml.decode;

import java.io.IOException;

/**
 * 解码序列化
 */
public interface IAXMLSerialize {

    void read(IntReader reader) throws IOException;
    void write(IntWriter writer) throws IOException;

    int getType();
    void setType(int type);
    int getSize();
    void setSize(int size);
}
