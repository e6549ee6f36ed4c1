/*
 * Turns JSON card objects into the app's BaseEntry subclasses, and parses two small payloads that
 * hold a predicts array and a translate array. getEntryFromJson reads the integer typeId and, case
 * by case, fills one entry type field by field. Type 2003 is left to parseHomeworkEntry, which
 * checks typeId itself. Field reads go through the two getString helpers, which turn absent or
 * JSON-null values into empty strings. Numeric strings are checked by isSignedNumber or
 * isUnsignedNumber before Double.valueOf or Float.valueOf, so malformed values are skipped instead
 * of throwing.
 */
package com.vivo.scanner.util;

import android.text.TextUtils;

import com.vivo.scanner.R;
import com.vivo.scanner.ScanApplication;
import com.vivo.scanner.object.card.AnimalPlantEntry;
import com.vivo.scanner.object.card.AppEntry;
import com.vivo.scanner.object.card.BaseEntry;
import com.vivo.scanner.object.card.BookEntry;
import com.vivo.scanner.object.card.BrandEntry;
import com.vivo.scanner.object.card.CalendarEntry;
import com.vivo.scanner.object.card.CarEntry;
import com.vivo.scanner.object.card.ContactEntry;
import com.vivo.scanner.object.card.DeliveryEntry;
import com.vivo.scanner.object.card.FilmBookingEntry;
import com.vivo.scanner.object.card.FilmEntry;
import com.vivo.scanner.object.card.FlightEntry;
import com.vivo.scanner.object.card.GoodsEntry;
import com.vivo.scanner.object.card.HomeworkEntry;
import com.vivo.scanner.object.card.HotWordEntry;
import com.vivo.scanner.object.card.HotelEntry;
import com.vivo.scanner.object.card.MusicEntry;
import com.vivo.scanner.object.card.PersonEntry;
import com.vivo.scanner.object.card.ShopEntry;
import com.vivo.scanner.object.card.ShoppingCommandEntry;
import com.vivo.scanner.object.card.SpotEntry;
import com.vivo.scanner.object.card.TrainBookingEntry;
import com.vivo.scanner.object.card.TrainEntry;
import com.vivo.scanner.object.card.TrainStationEntry;
import com.vivo.scanner.object.card.WebsiteEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and no field keeps data between calls, so the methods can be used in any
 * order.
 */
public class JsonUtils {

    /**
     * Returns a filled entry for a listed typeId, and null for a null object, a missing typeId,
     * typeId 2003 or any unlisted value. Each building case returns straight away, so no case
     * falls through into the next. Only 2003 and default reach the final return, with entry still
     * null.
     */
    public static BaseEntry getEntryFromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        BaseEntry entry = null;
        // A missing or non-numeric typeId gives -1, which no case matches, so the method returns
        // null.
        int typeId = object.optInt("typeId", -1);
        // Logs the whole incoming object before any parsing, so malformed cards still show up in
        // the debug log.
        Logger.debug("JsonUtils", "getEntryFromJsonObject :" + object.toString());
        switch (typeId) {
            case 101:
                ContactEntry contactEntry = new ContactEntry();
                contactEntry.setContactName(getString(object, "name"));
                contactEntry.setIconUrl("application://com.android.contacts/");
                JSONArray phoneNumArray = object.optJSONArray("phoneNum");
                List<String> phones = new ArrayList<>();
                if (phoneNumArray != null) {
                    for (int i = 0; i < phoneNumArray.length(); i++) {
                        // Spaces and hyphens are stripped from each number, so "123-4567 890"
                        // becomes "1234567890". A null element comes back as "" from getString and
                        // is still added to the list.
                        phones.add(getString(phoneNumArray, i).replaceAll(" ", "")
                                .replaceAll("-", ""));
                    }
                }
                contactEntry.setContactPhoneNum(phones);
                contactEntry.setContactsId(getString(object, "contactsId"));
                entry = contactEntry;
                return entry;
            case 8:
                WebsiteEntry websiteEntry = new WebsiteEntry();
                websiteEntry.setWebUrl(getString(object, "url"));
                websiteEntry.setDescription(getString(object, "description"));
                String icon = getString(object, "icon");
                websiteEntry.setIconUrl(TextUtils.isEmpty(icon) ? "application://com.vivo.browser/" : icon);
                entry = websiteEntry;
                return entry;
            case 9:
                DeliveryEntry deliveryEntry = new DeliveryEntry();
                deliveryEntry.setCourier(getString(object, "courier"));
                deliveryEntry.setExpressNo(getString(object, "expressNo"));
                JSONArray logisticsStatus = object.optJSONArray("logisticsStatus");
                String status = null;
                // Only the first logistics record is read. status stays null when the array is
                // missing or empty, or when its first element is not an object.
                if (logisticsStatus != null && logisticsStatus.length() > 0) {
                    JSONObject logisticsObject = logisticsStatus.optJSONObject(0);
                    status = logisticsObject == null ? null : getString(logisticsObject, "status");
                }
                deliveryEntry.setStatus(status);
                deliveryEntry.setServiceTel(getString(object, "servicePhone"));
                // statusId is -1 when the key is absent.
                deliveryEntry.setStatusId(object.optInt("statusId", -1));
                // The courier's phone is pulled out of the status text, so it depends on that
                // wording. A null or empty status gives "".
                deliveryEntry.setCourierManTel(extractPhoneNumber(status));
                deliveryEntry.setDetailInfoUrl(getString(object, "url"));
                deliveryEntry.setShowJovi(object.optBoolean("showJovi", false));
                entry = deliveryEntry;
                return entry;
            case 4:
                CalendarEntry calendarEntry = new CalendarEntry();
                calendarEntry.setCalendarContent(getString(object, "event"));
                calendarEntry.setIconUrl("application://com.bbk.calendar/");
                // startTime takes precedence. eventTime is read only when startTime is absent or
                // not numeric, and both use -1 to mean missing.
                long time = object.optLong("startTime", -1);
                if (time == -1) {
                    time = object.optLong("eventTime", -1);
                }
                // When neither key holds a time, the date, time and the three timestamps keep
                // whatever CalendarEntry starts with.
                if (time != -1) {
                    // Both patterns come from string resources and use the default locale, so the
                    // date and time text follow the device language. Both format the same instant
                    // in the default time zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(ScanApplication.getInstance()
                            .getString(R.string.template_year_month_day), Locale.getDefault());
                    SimpleDateFormat timeFormat = new SimpleDateFormat(ScanApplication.getInstance()
                            .getString(R.string.template_hour_minute), Locale.getDefault());
                    Date eventTime = new Date(time);
                    calendarEntry.setCalendarDate(dateFormat.format(eventTime));
                    calendarEntry.setCalendarTime(timeFormat.format(eventTime));
                    calendarEntry.setEventTime(time);
                    calendarEntry.setStartTime(time);
                    // endTime is read only when a start time exists, and it is -1 if absent.
                    calendarEntry.setEndTime(object.optLong("endTime", -1));
                }
                entry = calendarEntry;
                return entry;
            case 2004:
                GoodsEntry goodsEntry = new GoodsEntry();
                goodsEntry.setDetailToApp(getString(object, "detailToApp"));
                goodsEntry.setDetailToH5(getString(object, "detailToH5"));
                goodsEntry.setDetailToFastApplication(getString(object,
                        "detailToFastApplication"));
                goodsEntry.setIconUrl(getString(object, "imageUrl"));
                ArrayList<GoodsEntry.SingleGoodsEntry> goodsList = new ArrayList<>();
                JSONArray goodsArray = object.optJSONArray("items");
                if (goodsArray != null && goodsArray.length() > 0) {
                    int length = goodsArray.length();
                    // at most three goods are shown on the card
                    for (int i = 0; i < length && i < 3; i++) {
                        GoodsEntry.SingleGoodsEntry singleGoodsEntry = parseSingleGoods
                                (goodsArray.optJSONObject(i));
                        // A non-object element makes parseSingleGoods return null, and it is
                        // skipped. For five items where the second is a number, indices 0 to 2 are
                        // checked and only two goods are added.
                        if (singleGoodsEntry != null) {
                            goodsList.add(singleGoodsEntry);
                        }
                    }
                }
                goodsEntry.setGoodsList(goodsList);
                entry = goodsEntry;
                return entry;
            case 21:
                PersonEntry personEntry = new PersonEntry();
                personEntry.setPersonName(getString(object, "name"));
                personEntry.setPersonSummary(getString(object, "summary"));
                personEntry.setPersonSummaryUrl(getString(object, "url"));
                personEntry.setIconUrl(getString(object, "picUrl"));
                personEntry.setIconRes(R.drawable.middle_load_error);
                personEntry.setWeiboUrlToApp(getString(object, "weiboUrlToApp"));
                personEntry.setWeiboUrlToH5(getString(object, "weiboUrlToH5"));
                entry = personEntry;
                return entry;
            case 2001:
            case 2002:
                // Types 2001 and 2002 share one parse into AnimalPlantEntry.
                entry = new AnimalPlantEntry();
                AnimalPlantEntry animalPlantEntry = (AnimalPlantEntry) entry;
                animalPlantEntry.setName(getString(object, "name"));
                animalPlantEntry.setAlias(getString(object, "alias"));
                animalPlantEntry.setSubject(getString(object, "subject"));
                animalPlantEntry.setSummary(getString(object, "summary"));
                animalPlantEntry.setDetailUrl(getString(object, "detailUrl"));
                animalPlantEntry.setIconUrl(getString(object, "thumbnail"));
                animalPlantEntry.setIconRes(R.drawable.middle_load_error);
                entry = animalPlantEntry;
                return entry;
            case 20:
                entry = new BookEntry();
                BookEntry bookEntry = ((BookEntry) entry);
                bookEntry.setTitle(getString(object, "title"));
                bookEntry.setAuthor(getString(object, "author"));
                bookEntry.setPrice(getString(object, "price"));
                bookEntry.setPubDate(getString(object, "pubdate"));
                bookEntry.setSummary(getString(object, "summary"));
                bookEntry.setIconUrl(getString(object, "image"));
                bookEntry.setBookDetailUrl(getString(object, "url"));
                bookEntry.setIconRes(R.drawable.big_load_error);
                // The author detail URL is set only when authorInfo is a JSON object; otherwise
                // the field keeps its default.
                JSONObject authorInfo = object.optJSONObject("authorInfo");
                if (authorInfo != null) {
                    bookEntry.setAuthorDetailUrl(getString(authorInfo, "url"));
                }
                // The score is -1 when doubanScore is missing or not numeric, and the double is
                // narrowed to float.
                bookEntry.setScore((float) object.optDouble("doubanScore", -1));
                entry = bookEntry;
                return entry;
            case 3:
            case 2010:
                // Types 3 and 2010 share one parse into SpotEntry.
                SpotEntry spotEntry = new SpotEntry();
                spotEntry.setAddress(getString(object, "address"));
                spotEntry.setRealAddress(getString(object, "entity"));
                spotEntry.setIconUrl(getString(object, "thumbnail"));
                spotEntry.setIconRes(R.drawable.small_load_error);
                // lat arrives as a string and is parsed only when it matches the signed-decimal
                // pattern. For example, "-33.5" is set, while "1e5" or "" leaves lat unset.
                String valueStr = getString(object, "lat");
                if (isSignedNumber(valueStr)) {
                    spotEntry.setLat(Double.valueOf(valueStr));
                }
                valueStr = getString(object, "lng");
                if (isSignedNumber(valueStr)) {
                    spotEntry.setLng(Double.valueOf(valueStr));
                }
                spotEntry.setScore((float) object.optDouble("score", -1));
                spotEntry.setOpeningTime(getString(object, "openingTime"));
                spotEntry.setTicketInformation(getString(object, "ticketInformation"));
                spotEntry.setDetailToApp(getString(object, "detailToApp"));
                // The H5 link is read from the key h5NavUrl, not from detailToH5 as in other card
                // types.
                spotEntry.setDetailToH5(getString(object, "h5NavUrl"));
                spotEntry.setDetailToFastApplication(getString(object,
                        "detailToFastApplication"));
                entry = spotEntry;
                return entry;
            case 2008:
                AppEntry appEntry = new AppEntry();
                appEntry.setName(getString(object, "name"));
                appEntry.setScore((float) object.optDouble("score", -1));
                appEntry.setSize(getString(object, "size"));
                // downloadNum is 0 when the key is missing or not numeric.
                appEntry.setDownloadNum(object.optInt("downloadNum"));
                appEntry.setIconUrl(getString(object, "thumbnail"));
                appEntry.setPackageName(getString(object, "packageName"));
                entry = appEntry;
                return entry;
            case 23:
                ShopEntry shopEntry = new ShopEntry();
                shopEntry.setFullName(getString(object, "fullName"));
                shopEntry.setLowestPrice(getString(object, "lowestPrice"));
                String shopRating = getString(object, "rating");
                // The rating must be a non-negative decimal string. "4.5" is set, while "-1" or
                // "4.5 stars" leaves the rating unset.
                if (isUnsignedNumber(shopRating)) {
                    shopEntry.setRating(Float.valueOf(shopRating));
                }
                shopEntry.setTel(getString(object, "phone"));
                JSONArray shopImageList = object.optJSONArray("image");
                if (shopImageList != null) {
                    // Only the first image becomes the icon. An empty array gives "", because
                    // getString treats an index past the end as null.
                    shopEntry.setIconUrl(getString(shopImageList, 0));
                }
                shopEntry.setAddress(getString(object, "position"));
                String shopLat = getString(object, "lat");
                if (isSignedNumber(shopLat)) {
                    shopEntry.setLat(Double.valueOf(shopLat));
                }
                String shopLng = getString(object, "lng");
                if (isSignedNumber(shopLng)) {
                    shopEntry.setLng(Double.valueOf(shopLng));
                }
                shopEntry.setShopDetailUrl(getString(object, "url"));
                entry = shopEntry;
                return entry;
            case 19:
            case 201:
                // Types 19 and 201 share HotelEntry. It reads the same fields as the shop case,
                // plus check-in, room and booking data.
                HotelEntry hotelEntry = new HotelEntry();
                hotelEntry.setFulName(getString(object, "hotelName"));
                hotelEntry.setLowestPrice(getString(object, "lowestPrice"));
                String hotelRating = getString(object, "rating");
                if (isUnsignedNumber(hotelRating)) {
                    hotelEntry.setRating(Float.valueOf(hotelRating));
                }
                hotelEntry.setTel(getString(object, "phone"));
                JSONArray hotelImageList = object.optJSONArray("image");
                if (hotelImageList != null) {
                    hotelEntry.setIconUrl(getString(hotelImageList, 0));
                }
                hotelEntry.setAddress(getString(object, "position"));
                String hotelLat = getString(object, "lat");
                if (isSignedNumber(hotelLat)) {
                    hotelEntry.setLat(Double.valueOf(hotelLat));
                }
                String hotelLng = getString(object, "lng");
                if (isSignedNumber(hotelLng)) {
                    hotelEntry.setLng(Double.valueOf(hotelLng));
                }
                hotelEntry.setHotelDetailUrl(getString(object, "url"));
                hotelEntry.setCheckInTime(getString(object, "checkinTime"));
                // The check-out time is read from the key departTime.
                hotelEntry.setCheckOutTime(getString(object, "departTime"));
                hotelEntry.setDetailToApp(getString(object, "detailToApp"));
                hotelEntry.setRoomType(getString(object, "roomType"));
                hotelEntry.setCheckInName(getString(object, "checkInName"));
                // curTimeMillis is -1 when absent.
                hotelEntry.setCurTimeMillis(object.optLong("curTimeMillis", -1));
                entry = hotelEntry;
                return entry;
            case 2:
            case 203:
                // Types 2 and 203 share one parse into FlightEntry.
                FlightEntry flightEntry = new FlightEntry();
                flightEntry.setCompany(getString(object, "company"));
                flightEntry.setFlightNo(getString(object, "flightNo"));
                flightEntry.setOrigin(getString(object, "origin"));
                flightEntry.setDestination(getString(object, "destination"));
                flightEntry.setDepartTime(getString(object, "departTime"));
                flightEntry.setArriveTime(getString(object, "arriveTime"));
                flightEntry.setFlightStatus(getString(object, "flightStatus"));
                flightEntry.setDetailInfoUrl(getString(object, "h5Url"));
                flightEntry.setSource(getString(object, "source"));
                flightEntry.setDetailToApp(getString(object, "detailToApp"));
                flightEntry.setBoardingGate(getString(object, "boardingGate"));
                flightEntry.setDepartTerminal(getString(object, "departTerminal"));
                flightEntry.setDepartCity(getString(object, "departCity"));
                flightEntry.setArriveTerminal(getString(object, "arriveTerminal"));
                flightEntry.setArriveCity(getString(object, "arriveCity"));
                flightEntry.setCurTimeMillis(object.optLong("curTimeMillis", -1));
                entry = flightEntry;
                return entry;
            case 6:
            case 17:
            case 18:
                // Types 6, 17 and 18 share one parse into FilmEntry.
                FilmEntry filmEntry = new FilmEntry();
                filmEntry.setFilmName(getString(object, "movieName"));
                filmEntry.setDirector(getString(object, "director"));
                filmEntry.setProtagonists(getString(object, "protagonists"));
                filmEntry.setRegion(getString(object, "region"));
                filmEntry.setIconRes(R.drawable.big_load_error);
                String filmScore = getString(object, "score");
                // Here the score must be a non-negative decimal string, whereas the book, app and
                // car cases read it with optDouble.
                if (isUnsignedNumber(filmScore)) {
                    filmEntry.setScore(Float.valueOf(filmScore));
                }
                filmEntry.setIconUrl(getString(object, "photoUrl"));
                filmEntry.setTrailerUrl(getString(object, "preVideo"));
                filmEntry.setFilmDetailUrl(getString(object, "detailUrl"));
                filmEntry.setScoreSource(getString(object, "scoreSource"));
                filmEntry.setIsBeingShown(object.optBoolean("isBeingShown", false));
                ArrayList<FilmEntry.PlayChannel> playChannels = new ArrayList<>();
                JSONArray filmUrlArray = object.optJSONArray("url");
                // Each url element is turned into a play channel in array order, so the list order
                // follows the JSON.
                if (filmUrlArray != null && filmUrlArray.length() > 0) {
                    for (int i = 0; i < filmUrlArray.length(); i++) {
                        playChannels.add(parsePlayChannel(filmUrlArray.optJSONObject(i)));
                    }
                }
                filmEntry.setPlayChannels(playChannels);
                filmEntry.setPlaywright(getString(object, "playwright"));
                filmEntry.setSynopsis(getString(object, "synopsis"));
                filmEntry.setMovieType(getString(object, "movieType"));
                filmEntry.setLanguages(getString(object, "languages"));
                filmEntry.setInitialReleaseDate(getString(object, "initialReleaseDate"));
                filmEntry.setDuration(getString(object, "duration"));
                entry = filmEntry;
                return entry;
            case 200:
                FilmBookingEntry filmBookingEntry = new FilmBookingEntry();
                filmBookingEntry.setIconUrl(getString(object, "photoUrl"));
                filmBookingEntry.setFilmName(getString(object, "movieName"));
                filmBookingEntry.setSeatNo(getString(object, "seatNo"));
                filmBookingEntry.setCinema(getString(object, "cinema"));
                // The start time is kept as the raw string, not turned into a long as in the
                // calendar case.
                filmBookingEntry.setStartTime(getString(object, "startTime"));
                // The ticket number comes from the key code.
                filmBookingEntry.setTicketNo(getString(object, "code"));
                filmBookingEntry.setHall(getString(object, "hall"));
                filmBookingEntry.setOrderNo(getString(object, "orderNo"));
                filmBookingEntry.setCurTimeMillis(object.optLong("curTimeMillis", -1));
                entry = filmBookingEntry;
                return entry;
            case 2005:
                MusicEntry musicEntry = new MusicEntry();
                musicEntry.setIconUrl(getString(object, "thumbnail"));
                musicEntry.setName(getString(object, "name"));
                // The producer is read from singer, and the play URL from detail.
                musicEntry.setProducer(getString(object, "singer"));
                musicEntry.setReleased(getString(object, "releaseTime"));
                musicEntry.setPlayUrl(getString(object, "detail"));
                musicEntry.setIconRes(R.drawable.middle_load_error);
                entry = musicEntry;
                return entry;
            case 1:
                // Typeid 1 fills the same eleven fields as case 202, but without stations or
                // curTimeMillis.
                TrainEntry trainEntry = new TrainEntry();
                trainEntry.setTrainNo(getString(object, "trainNo"));
                trainEntry.setOrigin(getString(object, "origin"));
                trainEntry.setDestination(getString(object, "destination"));
                trainEntry.setArriveTime(getString(object, "arriveTime"));
                trainEntry.setDepartTime(getString(object, "departTime"));
                trainEntry.setTrainType(getString(object, "trainType"));
                trainEntry.setDetailUrl(getString(object, "h5Url"));
                trainEntry.setSource(getString(object, "source"));
                trainEntry.setDetailToApp(getString(object, "detailToApp"));
                trainEntry.setPassenger(getString(object, "passenger"));
                trainEntry.setSeatNo(getString(object, "seatNo"));
                entry = trainEntry;
                return entry;
            case 202:
                TrainBookingEntry trainBookingEntry = new TrainBookingEntry();
                trainBookingEntry.setTrainNo(getString(object, "trainNo"));
                trainBookingEntry.setOrigin(getString(object, "origin"));
                trainBookingEntry.setDestination(getString(object, "destination"));
                trainBookingEntry.setArriveTime(getString(object, "arriveTime"));
                trainBookingEntry.setDepartTime(getString(object, "departTime"));
                trainBookingEntry.setTrainType(getString(object, "trainType"));
                trainBookingEntry.setDetailUrl(getString(object, "h5Url"));
                trainBookingEntry.setSource(getString(object, "source"));
                trainBookingEntry.setDetailToApp(getString(object, "detailToApp"));
                trainBookingEntry.setPassenger(getString(object, "passenger"));
                trainBookingEntry.setSeatNo(getString(object, "seatNo"));
                JSONArray trainStationArray = object.optJSONArray("stations");
                ArrayList<TrainStationEntry.Station> stations = new ArrayList<>();
                TrainStationEntry.Station station;
                // Stations keep the JSON order, and non-object elements are skipped.
                if (trainStationArray != null && trainStationArray.length() > 0) {
                    for (int i = 0; i < trainStationArray.length(); i++) {
                        JSONObject stationObj = trainStationArray.optJSONObject(i);
                        if (stationObj == null) {
                            continue;
                        }
                        String name = getString(stationObj, "name");
                        String arriveTime = getString(stationObj, "arriveTime");
                        String departTime = getString(stationObj, "departTime");
                        // A missing name or time within a station becomes "" and not null.
                        station = new TrainStationEntry.Station(name, arriveTime, departTime);
                        stations.add(station);
                    }
                }
                trainBookingEntry.setStations(stations);
                trainBookingEntry.setCurTimeMillis(object.optLong("curTimeMillis", -1));
                entry = trainBookingEntry;
                return entry;
            case 2006:
                CarEntry carEntry = new CarEntry();
                carEntry.setName(getString(object, "name"));
                carEntry.setLevel(getString(object, "level"));
                carEntry.setReferencePrice(getString(object, "referencePrice"));
                carEntry.setScore((float) object.optDouble("score", -1));
                carEntry.setDetailToApp(getString(object, "detailToApp"));
                carEntry.setDetailToH5(getString(object, "detailToH5"));
                carEntry.setIconUrl(getString(object, "thumbnail"));
                carEntry.setIconRes(R.drawable.small_load_error);
                entry = carEntry;
                return entry;
            case 2007:
                BrandEntry brandEntry = new BrandEntry();
                brandEntry.setName(getString(object, "name"));
                brandEntry.setSummary(getString(object, "summary"));
                brandEntry.setDetailToH5(getString(object, "detailToH5"));
                brandEntry.setIconUrl(getString(object, "thumbnail"));
                brandEntry.setIconRes(R.drawable.middle_load_error);
                entry = brandEntry;
                return entry;
            case 2009:
                HotWordEntry hotWordEntry = new HotWordEntry();
                hotWordEntry.setIconUrl(getString(object, "thumbnail"));
                hotWordEntry.setWord(getString(object, "word"));
                hotWordEntry.setSummary(getString(object, "summary"));
                hotWordEntry.setDetailToH5(getString(object, "detailToH5"));
                entry = hotWordEntry;
                return entry;
            // getEntryFromJson returns null for this type, so callers must pass such objects to
            // parseHomeworkEntry instead.
            case 2003:
                // homework cards are parsed by parseHomeworkEntry()
                break;
            case 15:
            case 24:
                // Types 15 and 24 share ShoppingCommandEntry.
                ShoppingCommandEntry shoppingCommandEntry = new ShoppingCommandEntry();
                shoppingCommandEntry.setTitle(getString(object, "title"));
                String price = getString(object, "price");
                // The price is set only when it is a non-negative decimal string; otherwise it
                // stays unset.
                if (isUnsignedNumber(price)) {
                    shoppingCommandEntry.setPrice(Float.valueOf(price));
                }
                shoppingCommandEntry.setAppUrl(getString(object, "appUri"));
                shoppingCommandEntry.setHtmlUrl(getString(object, "url"));
                shoppingCommandEntry.setIconUrl(getString(object, "picUrl"));
                // typeId is stored on the entry so that types 15 and 24 can still be told apart
                // after parsing.
                shoppingCommandEntry.setEntryType(typeId);
                entry = shoppingCommandEntry;
                return entry;
            default:
                break;
        }
        // Reached only for typeId 2003 and unlisted values, with entry still null.
        return entry;
    }

    /**
     * Builds one playback channel from a url element, and returns null for a null element. A
     * missing playType becomes 0.
     */
    private static FilmEntry.PlayChannel parsePlayChannel(JSONObject object) {
        if (object == null) {
            return null;
        }
        FilmEntry.PlayChannel playChannel = new FilmEntry.PlayChannel();
        playChannel.setPackageName(getString(object, "packageName"));
        playChannel.setPlayToApp(getString(object, "playToApp"));
        playChannel.setPlayToH5(getString(object, "playToH5"));
        playChannel.setType(object.optInt("playType", 0));
        return playChannel;
    }

    /**
     * Reads one goods item. optJSONObject yields null for a non-object element, and the null is
     * passed back to the caller, which skips it.
     */
    private static GoodsEntry.SingleGoodsEntry parseSingleGoods(JSONObject object) {
        if (object == null) {
            return null;
        }
        GoodsEntry.SingleGoodsEntry goodsEntry = new GoodsEntry.SingleGoodsEntry();
        goodsEntry.setName(getString(object, "name"));
        goodsEntry.setPrice(getString(object, "price"));
        goodsEntry.setAddress(getString(object, "address"));
        goodsEntry.setDetailToApp(getString(object, "detailToApp"));
        goodsEntry.setDetailToH5(getString(object, "detailToH5"));
        goodsEntry.setDetailToFastApplication(getString(object, "detailToFastApplication"));
        goodsEntry.setIconUrl(getString(object, "thumbnail"));
        goodsEntry.setItemId(getString(object, "itemId"));
        return goodsEntry;
    }

    /**
     * Checks both null and typeId itself, so it can be handed any card object. It logs an error
     * and returns null unless typeId is exactly 2003.
     */
    public static HomeworkEntry parseHomeworkEntry(JSONObject object) {
        if (object == null) {
            Logger.error("JsonUtils", "getHomeworkEntryFromJsonStr: object null, return");
            return null;
        }
        int typeId = object.optInt("typeId", -1);
        if (typeId != 2003) {
            Logger.error("JsonUtils", "getHomeworkEntryFromJsonStr: not homework card, " +
                    "return");
            return null;
        }
        HomeworkEntry homeworkEntry = new HomeworkEntry();
        homeworkEntry.setDetailToH5(getString(object, "detailToH5"));
        homeworkEntry.setDetailToApp(getString(object, "detailToApp"));
        homeworkEntry.setQuestionContent(getString(object, "questionContent"));
        homeworkEntry.setAnswerContent(getString(object, "answerContent"));
        // Missing, null and empty URLs are dropped, and the list is empty but not null when the
        // array is absent. For example, ["a", null, ""] becomes ["a"].
        ArrayList<String> questionPicList = new ArrayList<>();
        JSONArray questionPicArray = object.optJSONArray("questionPicList");
        if (questionPicArray != null) {
            int length = questionPicArray.length();
            for (int i = 0; i < length; i++) {
                String url = getString(questionPicArray, i);
                if (!TextUtils.isEmpty(url)) {
                    questionPicList.add(url);
                }
            }
        }
        // The same filtering runs next for answer pictures, so both lists follow identical rules.
        homeworkEntry.setQuestionPicList(questionPicList);
        ArrayList<String> answerPicList = new ArrayList<>();
        JSONArray answerPicArray = object.optJSONArray("answerPicList");
        if (answerPicArray != null) {
            int length = answerPicArray.length();
            for (int i = 0; i < length; i++) {
                String url = getString(answerPicArray, i);
                if (!TextUtils.isEmpty(url)) {
                    answerPicList.add(url);
                }
            }
        }
        homeworkEntry.setAnswerPicList(answerPicList);
        return homeworkEntry;
    }

    /**
     * Returns the first phone-like number in the text, or "" for empty input or no match. The
     * mobile-style pattern is tried first, so it wins even when a landline-style number appears
     * earlier in the text.
     */
    private static String extractPhoneNumber(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        // Matches a 1 followed by exactly ten more digits, anywhere in the text. For "call
        // 12345678901 now" it returns "12345678901".
        Pattern pattern = Pattern.compile("1\\d{10}");
        Matcher matcher = pattern.matcher(source);
        if (matcher.find()) {
            return matcher.group(0);
        }
        // The optional area-code prefix is 0, a digit from 1 to 9, one or two more digits, and a
        // hyphen. Then come seven or eight digits, the first non-zero. "021-5555555" returns the
        // whole string. Without the hyphen, "0215555555" returns "21555555", because the prefix
        // cannot match.
        pattern = Pattern.compile("(0[1-9]\\d{1,2}-)?[1-9]\\d{6,7}");
        matcher = pattern.matcher(source);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }

    /**
     * 非负实数(可带正号)
     */
    public static boolean isUnsignedNumber(String valueStr) {
        // An empty or null string is not a number.
        if (TextUtils.isEmpty(valueStr)) {
            return false;
        }
        // matches() needs the whole string to fit. "0", "+2" and "3.75" pass, while "-1", "007",
        // ".5", "2.", "1e3" and " 1" fail, so a passing string always parses with Float.valueOf.
        String format = "\\+?(0(\\.\\d+)?|[1-9]\\d*(\\.\\d+)?)";
        Pattern pattern = java.util.regex.Pattern.compile(format);
        java.util.regex.Matcher matcher = pattern.matcher(valueStr);
        return matcher.matches();
    }

    /**
     * 实数(可带正负号)
     */
    private static boolean isSignedNumber(String valueStr) {
        // An empty or null string is not a number.
        if (TextUtils.isEmpty(valueStr)) {
            return false;
        }
        // Like the unsigned check, but also allows a leading minus. "-0.5" and "+12" pass, while
        // "--1", "1,5" and "1e3" fail, so Double.valueOf accepts every passing string.
        String format = "[+-]?(0(\\.\\d+)?|[1-9]\\d*(\\.\\d+)?)";
        Pattern pattern = java.util.regex.Pattern.compile(format);
        java.util.regex.Matcher matcher = pattern.matcher(valueStr);
        return matcher.matches();
    }

    /**
     * isNull is true for a missing key and for JSON null, so both give "" rather than the text
     * "null". Non-string values come back in their string form, so 4 becomes "4". The object
     * itself must not be null.
     */
    private static String getString(JSONObject jsonObject, String name) {
        if (jsonObject.isNull(name)) {
            return "";
        } else {
            return jsonObject.optString(name, "");
        }
    }

    /**
     * Same rule for arrays. An index past the end also counts as null, so an empty array at index
     * 0 gives "".
     */
    private static String getString(JSONArray jsonArray, int index) {
        if (jsonArray.isNull(index)) {
            return "";
        } else {
            return jsonArray.optString(index, "");
        }
    }

    /**
     * 从json字符串中解析出预测值
     */
    public static float[] parsePredicts(String json) throws JSONException {
        // Throws JSONException if the text is not a JSON object or has no predicts array.
        JSONObject object = new JSONObject(json);
        JSONArray jsonArray = object.getJSONArray("predicts");
        // The result always holds exactly four values. Extra array elements are ignored, and fewer
        // than four makes get throw JSONException.
        float[] result = new float[4];
        for (int i = 0; i < 4; i++) {
            // Each element goes through toString, so numbers and numeric strings both work. A
            // non-numeric element throws NumberFormatException, which is unchecked and not
            // declared. For example, [0.1,"0.2",0.3,0.4,0.5] gives {0.1, 0.2, 0.3, 0.4}.
            result[i] = Float.parseFloat(jsonArray.get(i).toString());
            Logger.debug("JsonUtils", "result: " + result[i]);
        }
        return result;
    }

    public static String[] parseTranslate(String json) throws JSONException {
        // Throws JSONException if the text is not a JSON object or has no translate array.
        JSONObject object = new JSONObject(json);
        JSONArray jsonArray = object.getJSONArray("translate");
        // The result has the array's length, so an empty array gives an empty result and not null.
        String[] result = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            // Every element is copied through toString, so numbers become their text and a JSON
            // null becomes the text "null".
            result[i] = jsonArray.get(i).toString();
            Logger.debug("JsonUtils", "result: " + result[i]);
        }
        return result;
    }
}
