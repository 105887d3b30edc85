/*
 * Declares one visit overload per node class; the compiler picks the overload from the argument's
 * static type.
 */
package com.misaren.explorer.data.axml.decode;

public interface IVisitor {
    void visit(BTXTNode node);
    void visit(BTagNode node);
    void visit(BNSNode node);
}
