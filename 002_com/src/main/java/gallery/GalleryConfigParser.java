/*
 * Reads an XML file into a list of GalleryConfigInfo entries, one per completed theme element.
 * readConfig opens the file and hands a pull parser to parseThemes, which walks the parser events.
 * Each start tag met inside a theme goes to parseThemeField, which fills the current entry from
 * that tag's text. The entry joins the list when its theme end tag is reached. A missing file, a
 * read error or a parse error yields an empty list, not an exception.
 */
package gallery;

import android.util.Xml;

import com.huawei.draleria.externalapps.gallery.bean.GalleryConfigInfo;

import app.util3.DraleRiaLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Preview image config file parsing helper
 *
 */
public class GalleryConfigParser {
    /**
     * Configuration file
     *
     * @param file Configuration file path
     * @return List of preview images
     */
    public static List<GalleryConfigInfo> readConfig(File file) {
        // A null or absent file returns an empty list without logging anything.
        if (file == null || !file.exists()) {
            return new ArrayList<>(0);
        }
        List<GalleryConfigInfo> data = new ArrayList<>(0);
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            XmlPullParser xmlPullParser = Xml.newPullParser();
            // A null encoding makes the parser detect the encoding from the document itself.
            xmlPullParser.setInput(fileInputStream, null);
            data = parseThemes(xmlPullParser);
        } catch (XmlPullParserException | IOException exception) {
            DraleRiaLog.error("onlineTheme: GalleryConfigFileParseHelper ", "readXml fail " + exception.getClass());
            // The list is assigned only after parseThemes returns, so a failure keeps no partial
            // results.
            return new ArrayList<>(0);
        } finally {
            // Closing happens on every path; a failed close is only logged and does not change the
            // result.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ioException) {
                    DraleRiaLog.error("onlineTheme: GalleryConfigFileParseHelper ", "IOException");
                }
            }
        }
        return data;
    }

    /**
     * Parse theme
     *
     * @param xmlPullParser XML parser
     * @return Theme list
     * @throws XmlPullParserException XML file parsing exception
     * @throws IOException            IO exception
     */
    private static List<GalleryConfigInfo> parseThemes(XmlPullParser xmlPullParser)
        throws XmlPullParserException, IOException {
        // The first next() moves past START_DOCUMENT to the first real event.
        int parserEventType = xmlPullParser.next();
        List<GalleryConfigInfo> data = new ArrayList<>(16);
        GalleryConfigInfo configInfo = null;
        while (parserEventType != XmlPullParser.END_DOCUMENT) {
            switch (parserEventType) {
                case XmlPullParser.START_TAG:
                    if ("theme".equals(xmlPullParser.getName())) {
                        // A theme that opens before the previous one closes replaces the
                        // unfinished entry, which is lost.
                        configInfo = new GalleryConfigInfo();
                    }
                    // This also runs for the theme tag itself, whose name matches no field. Tags
                    // outside any theme reach here with a null entry and are ignored.
                    parseThemeField(xmlPullParser, configInfo);
                    break;
                case XmlPullParser.END_TAG:
                    if ("theme".equals(xmlPullParser.getName()) && configInfo != null) {
                        data.add(configInfo);
                        // Clearing the entry makes field tags between themes drop out in
                        // parseThemeField.
                        configInfo = null;
                    }
                    break;
                default:
                    // do nothing
                    break;
            }
            // After nextText the parser rests on the field's END_TAG, so this next() moves on to
            // the following element.
            parserEventType = xmlPullParser.next();
        }
        return data;
    }

    /**
     * Parse theme field
     *
     * @param xmlPullParser XML parser
     * @param configInfo    Configuration file information
     */
    private static void parseThemeField(XmlPullParser xmlPullParser, GalleryConfigInfo configInfo) {
        if (configInfo == null) {
            return;
        }
        try {
            switch (xmlPullParser.getName()) {
                case "id":
                    // nextText throws if the element holds child elements; the catch below then
                    // leaves this field unset.
                    configInfo.setId(xmlPullParser.nextText());
                    break;
                case "url":
                    configInfo.setUrl(xmlPullParser.nextText());
                    break;
                case "white-url":
                    configInfo.setWhiteUrl(xmlPullParser.nextText());
                    break;
                case "thumbnail-url":
                    configInfo.setThumbnailUrl(xmlPullParser.nextText());
                    break;
                case "title":
                    configInfo.setTitle(xmlPullParser.nextText());
                    break;
                case "title-cn":
                    configInfo.setTitleCn(xmlPullParser.nextText());
                    break;
                case "description":
                    configInfo.setDescription(xmlPullParser.nextText());
                    break;
                case "description-cn":
                    configInfo.setDescriptionCn(xmlPullParser.nextText());
                    break;
                default:
                    // do nothing
                    break;
            }
        } catch (XmlPullParserException | IOException exception) {
            DraleRiaLog.error("onlineTheme: GalleryConfigFileParseHelper ",
                "structureGalleryConfigInfo fail " + exception.getClass());
        }
    }
}
