/*
 * Static helpers over Document: a failure check that treats a missing document as failed, setters
 * passed straight through, a test for a sample link matching the document's source type, and a buy
 * flow that either authorises alone or authorises and downloads.
 */
package com.altero.pugpig.net;

import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.RunnableWith;

public class PPPDocumentUtils {
    public static boolean downloadFailed(final com.altero.pugpig.net.Document doc) {
        return doc == null || doc.downloadFailed();
    }
    
    public static void setDataSourceCache(Document doc, DocumentDataSource dataSourceCache) {
        doc.setDataSourceCache(dataSourceCache);
    }
    
    public static void setRequiresAuthorisation(Document doc, boolean bits) {
        doc.setRequiresAuthorisation(bits);
    }

    public static boolean hasPreview(final Document bundle) {
        for (Object item : bundle.links()) {
            Dictionary attrs = (Dictionary)item;
            
            // equalsIgnoreCase is called on the constant and on sourceType, so a link lacking rel
            // or type simply does not match.
            if ("http://opds-spec.org/acquisition/sample".equalsIgnoreCase((String)attrs.objectForKey("rel")) && bundle.sourceType().equalsIgnoreCase((String)attrs.objectForKey("type"))) {
                return true;
            }
        }
        
        return false;
    }
    
    public static void buyDocument(final Document doc) {
        if (doc != null) {
            com.altero.pugpig.net.PPAnalyticsManager.sharedInstance().trackBuyAction(doc);

            final int state = doc.state;
            // In state 5 the document is switched to state 1 while authorisation runs, and the
            // callback puts back the captured earlier state whether or not authorisation
            // succeeded.
            if (state == 5) {
                doc.state = 1;
                
                // restore the previous state once authorisation has finished
                doc.authoriseWithClass(null, new RunnableWith<Boolean>() {
                    @Override
                    public void run(Boolean success) {
                        doc.state = state;
                    }
                });                
            }
            else {
                doc.authoriseAndDownload();
            }
        }
    }

}
