package com.altero.pugpig.net;

import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Works like a FileURLCache except it will allow for data to be re-written based on the URL.
public class PPMRewritingFileURLCache extends FileURLCache {

    /**
     * These three lists run in parallel: index i pairs a URL pattern with a body pattern and its
     * replacement. They are static, so the rules apply to every instance.
     */
    static ArrayList<Pattern> urlMatches = new ArrayList<Pattern>(); 
    static ArrayList<Pattern> matches    = new ArrayList<Pattern>();
    static ArrayList<String>  replacements = new ArrayList<String>();
    
    /**
     * Patterns compile here, so an invalid regex throws at registration rather than during
     * caching.
     */
    public static void addRewrite(String urlMatch, String rewrite, String replacement) {
    	urlMatches.add(Pattern.compile(urlMatch));
    	matches.add(Pattern.compile(rewrite));
    	replacements.add(replacement);
	}
    
    // True if any registered URL pattern matches this url
    private static boolean shouldRewrite(URL url) {
        for (Pattern m : urlMatches) {
            Matcher matcher = m.matcher(url.toString());
            if (matcher.find())
                return true;
        }
        return false;
    }
    
    /**
     * Each matching rule runs in registration order, and each one rewrites the output of the one
     * before. The data is decoded as UTF-8 only once, when the first rule matches.
     */
    private static byte[] rewrite(byte[] data, URL url) {
        String dataString = null;
        
        for (int idx=0; idx<urlMatches.size(); ++idx) {
            Pattern um = urlMatches.get(idx);
            
            Matcher matcher = um.matcher(url.toString());
            if (matcher.find()) {
                if (dataString == null)
                    dataString = StringUtils.stringWithData(data, "UTF-8");
                
                Pattern pm = matches.get(idx);
                matcher = pm.matcher(dataString);
                
                // replaceAll treats "$" and "\" in the replacement as group references and
                // escapes.
                dataString = matcher.replaceAll(replacements.get(idx));
            }
        }
        
        // Text is re-encoded with the platform default charset, which is UTF-8 on Android. If no
        // rule matched, the original array comes back unchanged.
        if (dataString != null)
            return dataString.getBytes();
        
        return data;
    }

    // Rewrites the data before it is stored when the url matches
    @Override
    public boolean setData(byte[] data, URL url) {
        return super.setData(shouldRewrite(url) ? rewrite(data, url) : data, url);
    }

    @Override
    public boolean setDataFromFile(String srcPath, URL url) {
        boolean res = super.setDataFromFile(srcPath, url);

        // load a copy of the cached file, rewrite it, save it over
        if (res && shouldRewrite(url)) {
            URL cacheUrl = cacheURLForURL(url);
            byte[] data = DataUtils.dataWithContentsOfURL(cacheUrl);
            DataUtils.writeToURL(rewrite(data, url), cacheUrl);
        }
        
        return res;
    }
}
