/*
 * Sends the manager's analytics calls to a Google Analytics Tracker obtained from the application
 * object. Construction first subscribes to every listed action through the base constructor, then
 * fetches the tracker and reads an XML resource that maps parameter names to custom-dimension
 * indexes. Activity starts are reported as screen views named after the context's class, and
 * events with parameters go through buildEvent, which turns mapped parameters into custom
 * dimensions and the rest into the event label.
 */
package com.melletro.safeinstall.tracking.trackers.GoogleAnalytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melletro.safeinstall.main.MainApplication;
import com.melletro.safeinstall.main.MainApplication_;
import com.melletro.safeinstall.tracking.TrackerManager.AppDetailsCategory;
import com.melletro.safeinstall.tracking.TrackerManager.BackgroundCategory;
import com.melletro.safeinstall.tracking.TrackerManager.MainCategory;
import com.melletro.safeinstall.tracking.TrackerManager.SafeInstallCategory;
import com.melletro.safeinstall.tracking.trackers.TrackerHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class GoogleTracker
        extends TrackerHandler {

    //--------------------------------CONSTS--------------------------------//
    private static final String[] EVENTS =
            new String[]{
                    // MAIN
                    MainCategory.Events.CLICK_TAB,
                    MainCategory.Events.CLICK_APP_INFO,
                    MainCategory.Events.CLICK_CHECK_UNINSTALL,
                    MainCategory.Events.CLICK_CLEAR,
                    MainCategory.Events.CLICK_UNINSTALL,
                    // APP_DETAILS
                    AppDetailsCategory.Events.CLICK_BACK,
                    AppDetailsCategory.Events.CLICK_INFO,
                    AppDetailsCategory.Events.CLICK_MORE_COMMENTS,
                    AppDetailsCategory.Events.CLICK_UNINSTALL,
                    // SAFE_INSTALL
                    SafeInstallCategory.Events.CLICK_INFO,
                    SafeInstallCategory.Events.CLICK_INSTALL,
                    SafeInstallCategory.Events.ERROR_NO_API_DATA,
                    // BACKGROUND
                    BackgroundCategory.Events.INSTALL_DETECTED,
                    BackgroundCategory.Events.ANALISE_INSTALL,
                    BackgroundCategory.Events.NOTIFY_RESULT,
                    BackgroundCategory.Events.INSTALL_SUCCEEDED
            };

    //--------------------------------METADATA--------------------------------//
    private static final String CUSTOM_DIMENSION =
            "CustomDimension";

    /**
     * Attributes read from each CustomDimension tag: name is the params key to match and index the
     * dimension slot, parsed as an int.
     */
    private static final String CD_NAME =
            "name";

    private static final String CD_INDEX =
            "index";
    //--------------------------------METADATA--------------------------------//
    //--------------------------------CONSTS--------------------------------//

    //--------------------------------VARIABLES--------------------------------//
    private Tracker mTracker =
            null;

    /**
     * Filled once by initCustomDimensions and read by buildEvent; stays empty if the resource has
     * no CustomDimension tags or parsing fails before the first one.
     */
    private final HashMap<String, Integer> mCustomDimensions =
            new HashMap<String, Integer>();
    //--------------------------------VARIABLES--------------------------------//

    private GoogleTracker() {
        // Asks the application singleton for its app tracker; this runs after the base constructor
        // has already subscribed the handler.
        mTracker =
                MainApplication_.getInstance().getTracker(
                        MainApplication.TrackerName.APP_TRACKER
                );
    }

    public GoogleTracker (Context context,
                          int resId) {
        this();

        // Loads the dimension map from the XML resource passed in by TrackerManager.init, after
        // this() has set the tracker.
        initCustomDimensions(context, resId);
    }

    private void initCustomDimensions (Context context,
                                       int resId) {
        // Get parser
        XmlResourceParser parser =
                context.getResources().getXml(resId);

        // Any parse, I/O or number-format error ends the loop silently; entries read before the
        // failure are kept and later tags are never read.
        try {
            // Start of parser
            int event = parser.getEventType();
            while (event != XmlResourceParser.END_DOCUMENT) {
                switch (event) {
                    case XmlResourceParser.START_TAG:
                        // e.g. a tag like <CustomDimension name="package_name" index="1"/> stores
                        // package_name mapped to 1.
                        if ( parser.getName()
                                .compareTo(CUSTOM_DIMENSION) == 0 ) {
                            // Attributes are looked up with no namespace.
                            String name = parser.getAttributeValue(
                                    null,
                                    CD_NAME);

                            String index = parser.getAttributeValue(
                                    null,
                                    CD_INDEX);

                            // A non-numeric or missing index throws here and stops the whole
                            // parse; a repeated name keeps the last index.
                            mCustomDimensions.put(name, Integer.parseInt(index));

                        }
                        break;
                    default:
                        break;
                }

                // Advances to the next parser event; without it the loop would spin on the same
                // event.
                event = parser.next();
            }
        } catch (XmlPullParserException exc) {
            // Do nothing
        } catch (NumberFormatException exc) {
            // Do nothing
        } catch (IOException exc) {
            // Do nothing
        } finally {
            // Releases the parser whether parsing finished or failed.
            parser.close();
        }
    }

    @Override
    public String[] getEvents() {
        return EVENTS;
    }

    /**
     * The screen name is the context's fully qualified class name, so it names the activity only
     * when the context passed is the activity itself.
     */
    @Override
    public void trackStartActivity(Context context) {
        // Skips reporting when no tracker was obtained.
        if ( mTracker != null ) {
            // Report screen name
            mTracker.setScreenName(context.getClass().getName());

            // Send hit
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Screen views need no end call, so stopping an activity sends nothing.
     */
    @Override
    public void trackStopActivity(Context context) {
    }

    @Override
    public void trackEvent(Context context,
                           String category,
                           String action) {
        // Sends an event hit with no label or custom dimensions.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }

    @Override
    public void trackEvent(final Context context,
                           final String category,
                           final String action,
                           final HashMap<String, String> params) {

        mTracker.send(
                buildEvent(category, action, params)
        );
    }

    /**
     * params must be non-null, since its entries are iterated. With one entry, its value alone
     * becomes the dimension or the label; with any other count, mapped keys become dimensions and
     * the rest are joined as key=value pairs with '&'. e.g. {package_name=com.a, value=1} with
     * only value mapped sets that dimension to 1 and the label to package_name=com.a. Pair order
     * follows HashMap iteration and is unspecified.
     */
    private Map<String, String> buildEvent (final String category,
                                            final String event,
                                            final HashMap<String, String> params) {
        final Iterator<Map.Entry<String, String>> iter =
                params.entrySet().iterator();

        HitBuilders.EventBuilder builder =
                new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction(event);

        // Label built from params that are not custom dimensions
        String label =
                "";
        String separator =
                "";

        // The single-entry label holds only the value, without its key, unlike the multi-entry
        // label.
        if ( params.size() == 1 ) {
            // Single param - use it as custom dimension or label
            Map.Entry<String, String> entry =
                    iter.next();
            // Check for custom dimension
            if ( mCustomDimensions.containsKey(entry.getKey()) ) {
                builder.setCustomDimension(
                        mCustomDimensions.get(entry.getKey()),
                        entry.getValue());
            } else {
                // If it is not - use it as label
                builder.setLabel(entry.getValue());
            }
        } else {
            // Otherwise - we should check custom dimensions
            while ( iter.hasNext() ) {
                Map.Entry<String, String> entry =
                        iter.next();

                // If this is custom dimension
                if ( mCustomDimensions.containsKey(entry.getKey()) ) {
                    builder.setCustomDimension(
                            mCustomDimensions.get(entry.getKey()),
                            entry.getValue()
                    );
                } else {
                    // Otherwise put into label
                    label += separator + entry.getKey() + "=" + entry.getValue();

                    // Next params are separated by '&'
                    separator = "&";
                }
            }

            // If label is not empty
            if ( !label.isEmpty() ) {
                // Set only when at least one unmapped param exists, so an empty params map gives
                // an event with just category and action.
                builder.setLabel(label);
            }
        }

        // The built hit is a parameter map that trackEvent passes to Tracker.send.
        return builder.build();
    }


}
