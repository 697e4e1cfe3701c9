package io.swagger.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import io.swagger.client.model.Data;
import io.swagger.client.model.DataFilter;
import io.swagger.client.model.Field;
import io.swagger.client.model.Principal;
import io.swagger.client.model.SFItemsShare;
import io.swagger.client.model.Trigger;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gson set up for the workstream models: Joda DateTime as ISO-8601 text, and the polymorphic
 * bases (Field, Data, DataFilter, Principal, Trigger, SFItemsShare, Error) read into the subclass
 * that the "odata.type" value names (its simple class name).
 */
public class JSON {
    private static final String MODEL_PACKAGE = "io.swagger.client.model.";
    private static final String DISCRIMINATOR = "odata.type";

    private Gson gson;

    public JSON(ApiClient apiClient) {
        // The DateTime adapter is wrapped with nullSafe, so null fields read and write as JSON
        // null.
        gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new DateTimeTypeAdapter().nullSafe())
                .registerTypeAdapterFactory(new ODataTypeAdapterFactory())
                .create();
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * Serialize the given Java object into JSON string.
     */
    public String serialize(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * Deserialize the given JSON string to Java object.
     *
     * @param body       The JSON string
     * @param returnType The type to deserialize into
     * @return The deserialized Java object
     */
    @SuppressWarnings("unchecked")
    public <T> T deserialize(String body, Type returnType) {
        try {
            return gson.fromJson(body, returnType);
        } catch (JsonParseException e) {
            // A plain text answer is handed back as it came when a String was asked for.
            if (returnType.equals(String.class)) {
                return (T) body;
            }
            throw e;
        }
    }

    /**
     * Joda DateTime as ISO-8601 text; the offset read is kept.
     */
    static class DateTimeTypeAdapter extends TypeAdapter<DateTime> {
        private final DateTimeFormatter printer = ISODateTimeFormat.dateTime();
        /**
         * withOffsetParsed keeps the offset given in the text: +02:00 stays +02:00 instead of
         * being shifted to the default zone.
         */
        private final DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser().withOffsetParsed();

        @Override
        public void write(JsonWriter out, DateTime date) throws IOException {
            // date is never null here, because nullSafe() writes nulls before this method is
            // reached.
            out.value(printer.print(date));
        }

        @Override
        public DateTime read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return parser.parseDateTime(in.nextString());
        }
    }

    /**
     * Reads a polymorphic base into the model class named by "odata.type" when that class
     * extends the base; an unknown name leaves the base class (its odata.type still read).
     * Writes each value with the adapter of its own class, so subclass members are kept.
     */
    static class ODataTypeAdapterFactory implements TypeAdapterFactory {
        /**
         * Only these exact classes are dispatched; a subclass asked for directly gets Gson's usual
         * adapter.
         */
        private static final Set<Class<?>> BASES = new HashSet<Class<?>>(Arrays.asList(
                Field.class, Data.class, DataFilter.class, Principal.class, Trigger.class,
                SFItemsShare.class, io.swagger.client.model.Error.class));
        /**
         * Caches name-to-class lookups, misses too (as Void.class), so Class.forName runs at most
         * once per name, barring races.
         */
        private final Map<String, Class<?>> classes = new ConcurrentHashMap<String, Class<?>>();

        @Override
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
            final Class<? super T> base = type.getRawType();
            if (!BASES.contains(base)) {
                // Null tells Gson to try the next factory for this type.
                return null;
            }
            // getDelegateAdapter skips this factory, so the base adapter does not call back into
            // it and recurse.
            final TypeAdapter<T> baseAdapter = gson.getDelegateAdapter(this, type);
            // The whole value is read into a tree first, because the discriminator can come after
            // other members.
            final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
            return new TypeAdapter<T>() {
                @Override
                @SuppressWarnings("unchecked")
                public void write(JsonWriter out, T value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else if (value.getClass() == base) {
                        baseAdapter.write(out, value);
                    } else {
                        ((TypeAdapter<Object>) gson.getAdapter(value.getClass())).write(out, value);
                    }
                }

                @Override
                @SuppressWarnings("unchecked")
                public T read(JsonReader in) throws IOException {
                    JsonElement element = elementAdapter.read(in);
                    // JSON null reads as null.
                    if (element == null || element.isJsonNull()) {
                        return null;
                    }
                    Class<?> target = base;
                    // Arrays and primitives skip the lookup and go straight to the base adapter.
                    if (element.isJsonObject()) {
                        JsonElement name = element.getAsJsonObject().get(DISCRIMINATOR);
                        // A number or boolean is used as text, so 5 becomes "5".
                        if (name != null && name.isJsonPrimitive()) {
                            target = subclassOf(base, name.getAsString());
                        }
                    }
                    // Also taken when the name matches no subclass of base.
                    if (target == base) {
                        return baseAdapter.fromJsonTree(element);
                    }
                    // If the subclass is itself one of the BASES, this factory handles it again
                    // and may dispatch further.
                    return (T) gson.getAdapter(target).fromJsonTree(element);
                }
            };
        }

        private Class<?> subclassOf(Class<?> base, String odataType) {
            // Namespaced names ("Some.Namespace.TextField", "#TextField") use their last part.
            String simpleName = odataType.substring(Math.max(odataType.lastIndexOf('.'), odataType.lastIndexOf('#')) + 1);
            // "#TextField" has '#' at index 0 and gives "TextField"; "A.B.TextField" has its last
            // '.' at 3 and gives "TextField"; a name with neither gives -1 + 1 = 0, the whole
            // name.
            Class<?> found = classes.get(simpleName);
            if (found == null) {
                try {
                    // Any class in the model package can be loaded by name; only one assignable to
                    // base is used.
                    found = Class.forName(MODEL_PACKAGE + simpleName);
                } catch (ClassNotFoundException e) {
                    // Void.class marks a miss; it extends none of the bases, so base is used.
                    found = Void.class;
                }
                // Two threads may look up the same name at once; both store the same result.
                classes.put(simpleName, found);
            }
            // A model class from another hierarchy is ignored, such as a Trigger name where a
            // Field is read.
            return base.isAssignableFrom(found) ? found : base;
        }
    }
}
