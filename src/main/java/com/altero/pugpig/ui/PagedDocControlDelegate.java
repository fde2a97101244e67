package com.altero.pugpig.ui;

import java.net.URL;

/**
 * Told about links tapped in a page. Command links (scheme pugpig:, such as
 * pugpig://onImageClick/...) go to documentDidExecuteCommand.
 */
public interface PagedDocControlDelegate {
    /**
     * True when the delegate has handled the link; otherwise the reader follows it.
     */
    boolean documentDidClickLink(PagedDocControl pagedDocControl, URL url);

    void documentDidExecuteCommand(PagedDocControl pagedDocControl, URL url);
}
