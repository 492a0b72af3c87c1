/*
 * Converts a parsed message map with string keys into a typed bot message and back again. The
 * constructor reads known keys from the source Hashtable, builds nested InputCard, DisplayCard,
 * CardData and HandoffConfig objects from sub-maps, and stores the lists and maps it is given as
 * the same references. toHashtable writes the fields back under the same key names, and toString
 * renders that map as JSON. resolveCardType derives a numeric card code from the first source that
 * is set among the input card, display card, card data and resource type. Validation checks a
 * string against the format in a display card's validate map.
 */
package app.chat;

import android.util.Patterns;

import app.helpers.ChatUtils;
import app.helpers.RangePattern;
import app.json.JsonParser;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * All fields are public and mutable; the constructor fills them from a map, and toHashtable reads
 * their current values back.
 */
public class BotMessage {

    public InputCard inputCard;
    public DisplayCard displayCard;
    public ArrayList suggestions;
    public boolean handOff;
    public HandoffConfig handoffConfig;
    public CardData cardData;
    public int typingDelay;
    public boolean skippable;
    public boolean formMsg;
    public String action;
    public ArrayList campaignSuggestions;
    public boolean hideInput;
    public String resourceType;
    public String title;
    public String id;
    public String behaviour;
    public Hashtable creator;
    public Hashtable lastModifier;
    public Hashtable operationUser;
    public long createdTime;
    public long lastModifiedTime;
    public boolean allowTyping;
    /**
     * Kept as whatever object the source holds, with no cast, and written back unchanged by
     * toHashtable when non-null.
     */
    public Object error;
    public boolean operatorSelection;
    public ArrayList<String> options;
    /**
     * Like error, stored without a cast or copy, so this message and the caller share the same
     * object.
     */
    public Object payload;

    /**
     * Reads each field from source by key, so a missing key leaves the Java default of null, false
     * or 0 unless a ChatUtils conversion decides otherwise. Hashtable holds no null values, so
     * when containsKey is true the value is non-null. A guarded cast can then fail only on a value
     * of another type, which throws ClassCastException. source itself must be non-null.
     */
    public BotMessage(Hashtable source) {
        super();
        // The nested cards are inner-class instances tied to this message; the input_card and
        // display_card values must be Hashtables when present.
        if (source.containsKey("input_card")) inputCard = new InputCard((Hashtable) source.get("input_card"));
        if (source.containsKey("display_card")) displayCard = new DisplayCard((Hashtable) source.get("display_card"));
        // Unguarded read: a missing key yields null, and a present list is kept by reference, not
        // copied.
        suggestions =  (ArrayList) source.get("suggestions");
        // A present hand_off value must be a Boolean, since the cast unboxes it directly.
        if(source.containsKey("hand_off")) handOff = (boolean) source.get("hand_off");
        if(source.containsKey("handoff_config")) handoffConfig = new HandoffConfig((Hashtable) source.get("handoff_config"));
        // The instanceof test skips a card_data value of any other type instead of throwing,
        // unlike the casts for input_card and display_card above.
        if (source.get("card_data") instanceof Hashtable) cardData = new CardData((Hashtable) source.get("card_data"));
        // typing_delay goes to ChatUtils.asInt even when absent, so that helper decides the value
        // for a missing key.
        typingDelay = ChatUtils.asInt(source.get("typing_delay"));
        if(source.containsKey("skippable")) skippable = (boolean) source.get("skippable");
        formMsg = ChatUtils.asBoolean(source.get("form_msg"));
        if(source.containsKey("action")) action = (String) source.get("action");
        campaignSuggestions = (ArrayList) source.get("campaign_suggestions");
        hideInput = ChatUtils.asBoolean(source.get("hide_input"));
        // Any non-null resource type makes resolveCardType return 37 when no card is present.
        if (source.containsKey("resource_type")) resourceType = ChatUtils.asString(source.get("resource_type"));
        if (source.containsKey("creator")) creator = (Hashtable) source.get("creator");
        if (source.containsKey("last_modifier")) lastModifier = (Hashtable) source.get("last_modifier");
        if (source.containsKey("title")) title = ChatUtils.asString(source.get("title"));
        if (source.containsKey("id")) id = ChatUtils.asString(source.get("id"));
        if (source.containsKey("behaviour")) behaviour = ChatUtils.asString(source.get("behaviour"));
        if (source.containsKey("operation_user")) operationUser = (Hashtable) source.get("operation_user");
        // Both times are stored as long and stay 0 when their keys are missing.
        if (source.containsKey("last_modified_time")) lastModifiedTime = ChatUtils.asLong(source.get("last_modified_time"));
        if (source.containsKey("created_time")) createdTime = ChatUtils.asLong(source.get("created_time"));
        if (source.containsKey("allow_typing")) allowTyping = ChatUtils.asBoolean(source.get("allow_typing"));
        error = source.get("error");
        operatorSelection = ChatUtils.asBoolean(source.get("operator_selection"));
        // The cast to ArrayList<String> is unchecked, so element types are not verified here; a
        // non-string element fails only where it is read as a String.
        options = (ArrayList<String>) source.get("options");
        payload = source.get("payload");
    }

    public String getAction() {
        return action;
    }

    public String getBehaviour() {
        return behaviour;
    }
    public ArrayList getCampaignSuggestions() {
        return campaignSuggestions;
    }
    public CardData getCardData() {
        return cardData;
    }
    public long getCreatedTime() {
        return createdTime;
    }

    public Hashtable getCreator() {
        return creator;
    }

    public DisplayCard getDisplayCard() {
        return displayCard;
    }

    public HandoffConfig getHandoffConfig() {
        return handoffConfig;
    }

    public InputCard getInputCard() {
        return inputCard;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public Hashtable getLastModifier() {
        return lastModifier;
    }

    public int getTypingDelay() {
        return typingDelay;
    }

    /**
     * Maps the message to a numeric card type, starting from the caller's defaultType. Only the
     * first present source is consulted: an input card with a type, then a display card, then card
     * data, then a resource type. A recognised source with an unknown type name returns defaultType
     * unchanged, and later sources are not tried.
     */
    public int resolveCardType(int defaultType) {
        // Starting from defaultType means an unlisted type name, or no source at all, returns the
        // caller's value.
        int cardType = defaultType;
        if(inputCard!=null && inputCard.getType()!=null){
            // Every comparison in this chain ignores case, so "Select" and "SELECT" both give 9.
            if("select".equalsIgnoreCase(inputCard.getType())){
                //select
                cardType = 9;
            }else if("multiple-select".equalsIgnoreCase(inputCard.getType())){
                //multiple-select
                cardType = 13;
            }else if("happiness-rating".equalsIgnoreCase(inputCard.getType())){
                //happiness-rating
                cardType = 11;
            }else if("like".equalsIgnoreCase(inputCard.getType())){
                //like
                cardType = 12;
            }else if("calendar".equalsIgnoreCase(inputCard.getType())){
                //calendar
                cardType = 14;
            }else if("timeslots".equalsIgnoreCase(inputCard.getType())){
                //timeslots
                cardType = 17;
            }else if("date-timeslots".equalsIgnoreCase(inputCard.getType())){
                //date-timeslots
                cardType = 18;
            }else if("range-calendar".equalsIgnoreCase(inputCard.getType())){
                //range-calendar
                cardType = 16;
            }else if("slider".equalsIgnoreCase(inputCard.getType())){
                //slider
                cardType = 20;
            }else if("range-slider".equalsIgnoreCase(inputCard.getType())){
                //range-slider
                cardType = 21;
            }else if("star-rating".equalsIgnoreCase(inputCard.getType())){
                //star-rating
                cardType = 15;
            }else if("location".equalsIgnoreCase(inputCard.getType())){
                //location
                cardType = 19;
            }else if("name".equalsIgnoreCase(inputCard.getType())){
                cardType = 27;
            }else if("email".equalsIgnoreCase(inputCard.getType())){
                cardType = 28;
            }else if("tel".equalsIgnoreCase(inputCard.getType())){
                cardType = 29;
            }else if("url".equalsIgnoreCase(inputCard.getType())){
                cardType = 30;
            }else if("drop-down".equalsIgnoreCase(inputCard.getType())){
                cardType = 34;
            }else if("password".equalsIgnoreCase(inputCard.getType())){
                cardType = 36;
            }
        }else if(displayCard!=null){
            // A display card with no type falls through to the image check, so a set type always
            // takes priority over an image.
            if(displayCard.getType()!=null){
                //links, articles, images, suggestions, single-product, multiple-product, video
                if("links".equalsIgnoreCase(displayCard.getType())){
                    //links
                    cardType = 10;
                }else if("articles".equalsIgnoreCase(displayCard.getType())){
                    //articles
                    cardType = 22;
                }else if("images".equalsIgnoreCase(displayCard.getType())){
                    //images
                    cardType = 8;
                }else if("single-product".equalsIgnoreCase(displayCard.getType())){
                    //single-product
                    cardType = 32;
                }else if("multiple-product".equalsIgnoreCase(displayCard.getType())){
                    //multiple-product
                    cardType = 33;
                } else if ("suggestions".equalsIgnoreCase(displayCard.getType())) {
                    //suggestions
                    cardType = 35;
                }  else if ("video".equalsIgnoreCase(displayCard.getType())) {
                    //video
                    cardType = 39;
                }
            }else if(displayCard.getImage()!=null){
                // An untyped display card that has an image gets the same code as an "images"
                // card.
                cardType = 8;
            }
        }else if(cardData!=null){
            // Only the "location" card data type changes the result; any other type keeps defaultType.
            if("location".equals(cardData.getType())){
                // Unlike the other branches, this match uses equals and is case-sensitive, so
                // "Location" leaves defaultType.
                cardType = 24;
            }
        }else if(resourceType!=null){
            // Reached only when there is no typed input card, no display card and no card data;
            // the resource type's text is not examined.
            cardType = 37;
        }
        return cardType;
    }

    public Hashtable getOperationUser() {
        return operationUser;
    }

    public String getId(){ return id;}

    public String getTitle(){ return title; }

    public String getResourceType(){ return resourceType;}

    public ArrayList getSuggestions() {
        return suggestions;
    }

    public boolean isFormMsg() {
        return formMsg;
    }

    public boolean isHandOff() {
        return handOff;
    }

    /**
     * Goes through toHashtable, so whatever that method leaves out, such as null fields or a false
     * operator_selection, is absent from the JSON.
     */
    @Override
    public String toString() {
        return JsonParser.toJson(toHashtable());
    }

    public boolean isHideInput() {
        return hideInput;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public Object getError() {
        return error;
    }

    public boolean isOperatorSelection() {
        return operatorSelection;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public Object getPayload() {
        return payload;
    }

    public boolean isAllowTyping() {
        return allowTyping;
    }


    /**
     * Builds a fresh map under the same key names the constructor reads. Reference fields are
     * added only when non-null because Hashtable.put throws NullPointerException on a null value.
     * Lists and maps go in by reference, while nested cards are turned into their own maps.
     */
    public final Hashtable toHashtable( ){
        Hashtable t = new Hashtable();

        if(inputCard!=null)
            t.put("input_card",inputCard.toHashtable());
        if(displayCard!=null)
            t.put("display_card",displayCard.toHashtable());
        // The static helpers dereference their argument, so these null checks must stay in front
        // of them.
        if(cardData != null)
            t.put("card_data", CardData.toHashtable(cardData));
        if(suggestions!=null)
            t.put("suggestions",suggestions);
        if(handoffConfig != null)
            t.put("handoff_config", HandoffConfig.toHashtable(handoffConfig));
        if(action!=null)
            t.put("action",action);
        // Primitive fields are always written, so readers see false or 0 rather than a missing
        // key.
        t.put("hand_off",handOff);
        t.put("typing_delay",typingDelay);
        t.put("skippable",skippable);
        t.put("form_msg",formMsg);
        if(campaignSuggestions!=null)
            t.put("campaign_suggestions", campaignSuggestions);
        t.put("hide_input",hideInput);
        if (resourceType != null)
            t.put("resource_type", resourceType);
        if (id != null)
            t.put("id", id);
        if (title != null)
            t.put("title", title);
        if (creator!=null)
            t.put("creator", creator);
        if(lastModifier!=null)
            t.put("last_modifier", lastModifier);
        if (behaviour != null)
            t.put("behaviour", behaviour);
        t.put("allow_typing", allowTyping);
        if(operationUser!=null)
            t.put("operation_user",operationUser);
        if (error != null)
            t.put("error", error);
        // Written only when true, so a missing operator_selection key stands for false.
        if (operatorSelection)
            t.put("operator_selection", true);
        if (options != null)
            t.put("options", options);
        if (payload != null)
            t.put("payload", payload);
        // Autoboxed to Long; a message built from a map without time keys writes 0 here.
        t.put("created_time",createdTime);
        t.put("last_modified_time",lastModifiedTime);

        return t;
    }
    /**
     * Holds the display-card fields taken from the display_card sub-map. As a non-static inner
     * class it needs an enclosing BotMessage, which the outer constructor supplies.
     */
    public class DisplayCard {
        public String image;
        public String type;
        public ArrayList links;
        public String description;
        public ArrayList articles;
        public String imagePosition;
        public Validation validate;
        public boolean hideLabel;
        public String title;
        public String subtitle;
        public ArrayList elements;
        public ArrayList actions;
        public ArrayList phrases;
        public String url;
        public Hashtable linkInfo;

        /**
         * Each plain read casts directly, so a value of the wrong type throws ClassCastException
         * and a missing key leaves null.
         */
        public DisplayCard(Hashtable source) {
            super();
            image = (String) source.get("image");
            imagePosition = (String) source.get("image_position");
            type = (String) source.get("type");
            links = (ArrayList) source.get("links");
            description = (String) source.get("description");
            articles =  (ArrayList) source.get("articles");
            if (source.containsKey("validate")) validate = new Validation((Hashtable) source.get("validate"));
            hideLabel = ChatUtils.asBoolean(source.get("hide_label"));
            // Title and subtitle are read only for a single-product card, and elements only for
            // single- or multiple-product cards, with the type matched ignoring case. For other
            // types these fields stay null even if the source has them, and toHashtable then omits
            // them.
            if(type!=null && type.equalsIgnoreCase("single-product")){
                title = (String) source.get("title");
                subtitle = (String) source.get("subtitle");
                elements = (ArrayList) source.get("elements");
                actions = (ArrayList) source.get("actions");
            }
            if(type!=null && type.equalsIgnoreCase("multiple-product")){
                elements = (ArrayList) source.get("elements");
            }
            // Read for every card type, so actions is set whether or not the single-product branch
            // ran.
            actions = (ArrayList) source.get("actions");
            // A present url is passed through ChatUtils.asString rather than cast, unlike most
            // text fields here.
            if (source.containsKey("phrases")) phrases = (ArrayList) source.get("phrases");
            if (source.containsKey("url")) url = ChatUtils.asString(source.get("url"));
            if (source.containsKey("link_info")) linkInfo = (Hashtable) source.get("link_info");
        }

        public ArrayList getElements(){
            return elements;
        }

        public ArrayList getActions(){
            return actions;
        }

        public ArrayList getArticles() {
            return articles;
        }

        public ArrayList getLinks() {
            return links;
        }

        public String getImage() {
            return image;
        }

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }

        public String getImagePosition() {
            return imagePosition;
        }

        public Validation getValidate() {
            return validate;
        }

        public boolean isHideLabel() {
            return hideLabel;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public ArrayList getPhrases() {
            return phrases;
        }

        public String getUrl() {
            return url;
        }

        public Hashtable getLinkInfo() {
            return linkInfo;
        }

        /**
         * Null fields are omitted because Hashtable rejects null values; hide_label is a primitive
         * and is always written.
         */
        public Hashtable toHashtable( ){
            Hashtable t = new Hashtable();
            if(image!=null)
                t.put("image", image);
            if(imagePosition!=null)
                t.put("image_position", imagePosition);
            if(type!=null)
                t.put("type", type);
            if(links!=null)
                t.put("links", links);
            if(description!=null)
                t.put("description", description);
            if(articles!=null)
                t.put("articles", articles);
            if (validate != null)
                t.put("validate", Validation.toHashtable(validate));
            t.put("hide_label", hideLabel);
            if(title!=null)
                t.put("title", title);
            if(subtitle!=null)
                t.put("subtitle", subtitle);
            if(elements!=null)
                t.put("elements", elements);
            if(actions!=null)
                t.put("actions", actions);
            if (phrases != null)
                t.put("phrases", phrases);
            if (url != null)
                t.put("url", url);
            if (linkInfo != null)
                t.put("link_info", linkInfo);
            return t;
        }
    }

    /**
     * Holds the input-card fields taken from the input_card sub-map; resolveCardType maps its type
     * to a card code.
     */
    public class InputCard {
        public boolean multiple = false;
        public String type;
        public ArrayList options;
        public int level;
        public int maxSelection;
        public int minSelection;
        public boolean time;
        public boolean tz;
        public String from;
        public String to;
        public String format;
        public String timeFormat;
        public ArrayList slots;
        public Hashtable slotsMap;
        public String value;
        public ArrayList values;
        public String label;
        public String radius;
        public String lat;
        public String lng;
        public String placeholder;
        public ArrayList error;
        public String selectLabel;

        /**
         * An (int) or (boolean) cast on an Object needs an Integer or Boolean, so a level held as
         * a Long or a string throws ClassCastException. Keys without a containsKey guard simply
         * give null when missing.
         */
        public InputCard(Hashtable source) {

            type = (String) source.get("type");
            options = (ArrayList) source.get("options");
            if (source.containsKey("level")) level = (int) source.get("level");
            if (source.containsKey("max_selection")) maxSelection = (int) source.get("max_selection");
            if (source.containsKey("min_selection")) minSelection = (int) source.get("min_selection");
            if(source.containsKey("time")) time = (boolean) source.get("time");
            // tz, unlike time and multiple, goes through ChatUtils.asBoolean instead of a direct
            // cast.
            if(source.containsKey("tz")) tz = ChatUtils.asBoolean(source.get("tz"));
            to = (String) source.get("to");
            from = (String) source.get("from");
            format = (String) source.get("format");
            // The key is read here and written in toHashtable with this exact spelling, so both
            // places must keep it in step.
            timeFormat = (String) source.get("timeformat");
            // The same "slots" key may hold a list or a map. A list goes to slots, a map goes to
            // slotsMap, and any other value leaves both null.
            Object slotsVal = source.get("slots");
            if (slotsVal instanceof ArrayList) {
                slots = (ArrayList) slotsVal;
            } else if(slotsVal instanceof Hashtable) {
                slotsMap = (Hashtable) slotsVal;
            }
            values = (ArrayList) source.get("values");
            label = (String) source.get("label");
            radius = (String) source.get("radius");
            lat = (String) source.get("lat");
            lng = (String) source.get("lng");
            placeholder = (String) source.get("placeholder");
            error = (ArrayList) source.get("error");
            value = (String) source.get("value");
            if(source.containsKey("multiple")) multiple = (boolean) source.get("multiple");
            if (source.containsKey("select_label")) selectLabel = (String) source.get("select_label");
        }

        public Hashtable getSlotsMap() {
            return slotsMap;
        }

        public ArrayList getError() {
            return error;
        }

        public String getFormat() {
            return format;
        }

        public String getFrom() {
            return from;
        }

        public String getLabel() {
            return label;
        }

        public String getLat() {
            return lat;
        }

        public int getLevel() {
            return level;
        }

        public String getLng() {
            return lng;
        }

        public int getMaxSelection() {
            return maxSelection;
        }

        public int getMinSelection() {
            return minSelection;
        }

        public ArrayList getOptions() {
            return options;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public String getRadius() {
            return radius;
        }

        public String getSelectLabel() {
            return selectLabel;
        }

        public ArrayList getSlots() {
            return slots;
        }

        public String getTimeFormat() {
            return timeFormat;
        }

        public String getTo() {
            return to;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public ArrayList getValues() {
            return values;
        }

        public boolean isMultiple() {
            return multiple;
        }

        public boolean isTime() {
            return time;
        }

        public boolean isTz() {
            return tz;
        }

        @Override
        public String toString() {
            return JsonParser.toJson(toHashtable());
        }

        /**
         * Hashtable rejects null values, so a card without a type is written without the key.
         */
        public Hashtable toHashtable( ){
            Hashtable t = new Hashtable();
            if (type != null)
                t.put("type", type);
            if(options!=null)
                t.put("options", options);
            // Zero is skipped because the constructor also leaves these at 0 when the key is
            // missing, so reading the map back gives the same numbers.
            if(level != 0)
                t.put("level", level);
            if(maxSelection != 0)
                t.put("max_selection", maxSelection);
            if(minSelection != 0)
                t.put("min_selection", minSelection);
            // time, tz and multiple are always written as booleans.
            t.put("time", time);
            t.put("tz", tz);
            if (from != null)
                t.put("from", from);
            if (to != null)
                t.put("to", to);
            if (format != null)
                t.put("format", format);
            if (timeFormat != null)
                t.put("timeformat", timeFormat);
            if (slots != null)
                t.put("slots", slots);
            // Both fields use the "slots" key. The constructor sets at most one of them, but if
            // both were set, slotsMap is put second and replaces the list.
            if (slotsMap != null)
                t.put("slots", slotsMap);
            if (values != null)
                t.put("values", values);
            if (label != null)
                t.put("label", label);
            if (radius != null)
                t.put("radius", radius);
            if (lat != null)
                t.put("lat", lat);
            if (lng != null)
                t.put("lng", lng);
            if (placeholder != null)
                t.put("placeholder", placeholder);
            if (error != null)
                t.put("error", error);
            if (value != null)
                t.put("value", value);
            t.put("multiple",multiple);
            if (selectLabel != null)
                t.put("select_label", selectLabel);
            return t;
        }
    }

    /**
     * Holds the format and error message from a display card's validate map; isValid applies the
     * format to user input.
     */
    public class Validation {
        public String format;
        public String error;

        public Validation(Hashtable source) {
            super();
            format = (String) source.get("format");
            error = (String) source.get("error");
        }

        /**
         * Delegates to the instance method, so the argument must be non-null.
         */
        public static Hashtable toHashtable(Validation validation) {
            return validation.toHashtable();
        }

        public String getError() {
            return error;
        }

        public final Hashtable toHashtable( ){
            Hashtable t = new Hashtable();
            if(format!=null)
                t.put("format",format);
            if(error!=null)
                t.put("error",error);
            return t;
        }

        /**
         * Picks a check from format, which must be non-null, and applies it to input, which must
         * be non-null for every format except "name". The fixed names are tried first, then the
         * two range forms, and any other format accepts every input. For example, format "number"
         * with input " 42 " is trimmed to "42" before ChatUtils.isNumeric decides.
         */
        public boolean isValid(String input) {
            if(format.equals("name")) return true;
            if(format.equals("email")) {
                Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                return emailPattern.matcher(input.trim()).matches();
            }
            if(format.equals("phoneno")) {
                // matches() requires the whole trimmed input to fit the pattern, not just a part
                // of it; the pattern is compiled again on each call.
                Pattern phonePattern = Pattern.compile("((?:\\+?\\d{1,3}[-. ]*)?(?:[(]?\\d{3}[-. )]*\\d{3}[-. ]*\\d{4,5}(?: *x\\d+)?|\\d{8,11}))");
                return phonePattern.matcher(input.trim()).matches();
            }
            if(format.equals("number")) {
                return ChatUtils.isNumeric(input.trim());
            }
            if(format.equals("website")) {
                return Patterns.WEB_URL.matcher(input.trim()).matches();
            }

            // numeric input whose length must lie in the given range
            RangePattern rangePattern = new RangePattern(RangePattern.NUMBER_RANGE);
            // The number range is tested before the length range, so a format matching both is
            // handled here. group(1) gives the range text: "3-5" sets minLen 3 and maxLen 5, while
            // "5" keeps minLen 0 and sets maxLen 5.
            if (rangePattern.matches(format)) {
                String range = rangePattern.group(1);
                int minLen = 0;
                int maxLen = 0;
                if (range.contains("-")) {
                    String[] dashS = range.split("-");
                    minLen = ChatUtils.asInt(dashS[0].trim());
                    maxLen = ChatUtils.asInt(dashS[1].trim());
                } else {
                    maxLen = ChatUtils.asInt(range);
                }

                // Here input is not trimmed, so surrounding spaces count toward its length and are
                // passed to ChatUtils.isNumeric. With range "4-6", "12345" passes and "123" fails
                // on length.
                if(ChatUtils.isNumeric(input)){
                    if(input.length() < minLen || input.length() > maxLen) return false;
                    return true;
                }else{
                    return false;
                }
            }

            // any input whose length must lie in the given range
            RangePattern charPattern = new RangePattern(RangePattern.LENGTH_RANGE);
            if (charPattern.matches(format)) {
                String range = charPattern.group(1);
                int minLen = 0;
                int maxLen = 0;
                if (range.contains("-")) {
                    String[] dashS = range.split("-");
                    minLen = ChatUtils.asInt(dashS[0].trim());
                    maxLen = ChatUtils.asInt(dashS[1].trim());
                } else {
                    maxLen = ChatUtils.asInt(range);
                }

                // Unlike the number range, any characters are allowed. With range "2-4", "abc" has
                // length 3 and passes, while "abcde" fails.
                return (input.length() >= minLen && input.length() <= maxLen);
            }
            // A format that none of the checks recognise places no limit on input.
            return true;
        }
    }

    /**
     * Holds the type and value from the card_data map; resolveCardType only checks whether type is
     * "location".
     */
    public class CardData {
        public String type;
        public Object value;
        public CardData(Hashtable source) {
            // type goes through ChatUtils.asString, while value is kept as the raw object.
            type = ChatUtils.asString(source.get("type"));
            value = source.get("value");
        }

        public static Hashtable toHashtable(CardData cardData) {
            return cardData.toHashtable();
        }

        public String getType() {
            return type;
        }

        public Object getValue() {
            return value;
        }

        /**
         * Omits null fields, since Hashtable rejects null values.
         */
        public final Hashtable toHashtable( ){
            Hashtable t = new Hashtable();
            if(type!=null)
                t.put("type", type);
            if(value!=null)
                t.put("value", value);
            return t;
        }
    }

    /**
     * Holds the text and ack strings from the handoff_config map.
     */
    public class HandoffConfig {

        public String text;
        public String ack;

        public HandoffConfig(Hashtable source) {
            text = ChatUtils.asString(source.get("text"));
            ack = ChatUtils.asString(source.get("ack"));
        }

        /**
         * Like the other static helpers, this needs a non-null config.
         */
        public static Hashtable toHashtable(HandoffConfig config) {
            return config.toHashtable();
        }

        public String getAck() {
            return ack;
        }

        public String getText() {
            return text;
        }

        /**
         * Only non-null strings are written, so a config whose text and ack are both null produces
         * an empty map.
         */
        public final Hashtable toHashtable( ){
            Hashtable t = new Hashtable();
            if(text!=null)
                t.put("text", text);
            if(ack!=null)
                t.put("ack", ack);
            return t;
        }
    }
}
