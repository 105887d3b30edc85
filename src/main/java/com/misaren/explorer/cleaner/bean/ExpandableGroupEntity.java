/*
 * Holds one group of JunkInfo children for an expandable list, with a header, a right-side tip,
 * the group's position, expanded and selected flags, and an integer state. Each constructor passes
 * its arguments on to the seven-argument one and fills in an empty right tip or a false selection
 * where the caller omits them. The children list reference is stored and returned as is, so the
 * caller and the entity share the same list.
 */
package com.misaren.explorer.cleaner.bean;

import java.util.ArrayList;

public class ExpandableGroupEntity {
    private String header;
    private String right_tip;
    private int position;
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Defaults to 0, but every constructor overwrites it with its state argument.
     */
    private int state = 0;

    public ExpandableGroupEntity(int position, String header, ArrayList<JunkInfo> children,
                                 boolean isExpand,int state) {
        // Passes on an empty right tip with selection turned off.
        this(position, header, "", isExpand, children, false,state);
    }

    public ExpandableGroupEntity(int position, String header, ArrayList<JunkInfo> children,
                                 boolean isExpand, boolean selcet,int state) {
        // Keeps the given selection flag but still uses an empty right tip.
        this(position, header, "", isExpand, children, selcet,state);
    }

    /**
     * The footer argument becomes right_tip, and selection defaults to false.
     */
    public ExpandableGroupEntity(int position, String header, String footer, boolean isExpand, ArrayList<JunkInfo> children,int state) {
        this(position, header, footer, isExpand, children, false,state);
    }

    /**
     * Every other constructor ends here, so any new field must also be assigned in this one.
     */
    public ExpandableGroupEntity(int position, String header, String right_tip, boolean isExpand,
                                 ArrayList<JunkInfo> children, boolean selcet,int state) {
        this.position = position;
        this.header = header;
        this.right_tip = right_tip;
        this.children = children;
        this.isExpand = isExpand;
        this.selcet = selcet;
        this.state = state;
    }

    public boolean isSelcet() {
        return selcet;
    }

    public void setSelcet(boolean selcet) {
        this.selcet = selcet;
    }

    private ArrayList<JunkInfo> children;
    private boolean isExpand;
    private boolean selcet;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getRight_tip() {
        return right_tip;
    }

    public void setRight_tip(String right_tip) {
        this.right_tip = right_tip;
    }

    public boolean isExpand()
    {
        return isExpand;
    }

    public void setExpand(boolean isExpand)
    {
        this.isExpand = isExpand;
    }

    public ArrayList<JunkInfo> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<JunkInfo> children) {
        this.children = children;
    }

    @Override
    public String toString() {
        // Labels right_tip as footer and leaves out position.
        return "ExpandableGroupEntity{" +
                "header='" + header + '\'' +
                ", footer='" + right_tip + '\'' +
                ", children=" + children +
                ", isExpand=" + isExpand +
                ", selcet=" + selcet +
                ", state=" + state +
                '}';
    }
}
