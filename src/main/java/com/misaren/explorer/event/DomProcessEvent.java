/*
 * Pairs a host string with the full HTML of one page.
 */
package com.misaren.explorer.event;

public class DomProcessEvent {
    public String host;
    public String html;//整个网页的标签

    public DomProcessEvent(String host,String html){
        this.host = host;
        this.html = html;
    }
}
