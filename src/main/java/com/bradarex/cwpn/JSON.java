/*
 * Builds the Gson instance that the client uses to write request bodies and read responses. A
 * registered factory serves the notification base type: on reading it loads the whole JSON
 * element, looks for the "NotificationType" key and parses the element as the matching subclass,
 * falling back to the base class. On writing, subclass instances go through their own adapter.
 * deserialize also lets a String target take the raw body when the body isn't valid JSON.
 */
package com.bradarex.cwpn;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import com.bradarex.cwpn.model.ApprovalStepCompleted;
import com.bradarex.cwpn.model.CustomWorkflowNotification;
import com.bradarex.cwpn.model.TemplateWithFormPublished;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Gson set up for the push models: a CustomWorkflowNotification is read into the subclass named
 * by its "NotificationType" value (TemplateWithFormPublished or ApprovalStepCompleted).
 */
public class JSON {
    /**
     * Key whose value, compared with a subclass's simple name, picks the class a notification is
     * read into.
     */
    public static final String DISCRIMINATOR = "NotificationType";

    private Gson gson;

    /**
     * The client argument is not used in building the Gson instance.
     */
    public JSON(ApiClient apiClient) {
        gson = new GsonBuilder()
                .registerTypeAdapterFactory(new NotificationTypeAdapterFactory())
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
     */
    @SuppressWarnings("unchecked")
    public <T> T deserialize(String body, Type returnType) {
        try {
            return gson.fromJson(body, returnType);
        } catch (JsonParseException e) {
            // For a String target a body that fails to parse is returned as it came; other targets
            // rethrow the parse error.
            if (returnType.equals(String.class)) {
                return (T) body;
            }
            throw e;
        }
    }

    /**
     * Picks the notification subclass from the discriminator; an unknown value gives the base.
     */
    static class NotificationTypeAdapterFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
            // Null tells Gson this factory doesn't serve the type, so other types, subclasses
            // included, use their usual adapters.
            if (type.getRawType() != CustomWorkflowNotification.class) {
                return null;
            }
            // The delegate skips this factory, so using it for the base class doesn't call back
            // into this adapter.
            final TypeAdapter<T> baseAdapter = gson.getDelegateAdapter(this, type);
            final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    // A null or plain base instance uses the delegate; a subclass is written by
                    // its own adapter so its extra fields are kept.
                    if (value == null || value.getClass() == CustomWorkflowNotification.class) {
                        baseAdapter.write(out, value);
                    } else {
                        ((TypeAdapter<Object>) gson.getAdapter(value.getClass())).write(out, value);
                    }
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    // The whole element is read first so the discriminator can be checked before a
                    // class is chosen.
                    JsonElement element = elementAdapter.read(in);
                    if (element == null || element.isJsonNull()) {
                        return null;
                    }
                    Class<?> target = CustomWorkflowNotification.class;
                    // A missing key, a non-object element or an unknown name all leave the base
                    // class as target.
                    if (element.isJsonObject() && element.getAsJsonObject().has(DISCRIMINATOR)) {
                        String name = element.getAsJsonObject().get(DISCRIMINATOR).getAsString();
                        if (TemplateWithFormPublished.class.getSimpleName().equals(name)) {
                            target = TemplateWithFormPublished.class;
                        } else if (ApprovalStepCompleted.class.getSimpleName().equals(name)) {
                            target = ApprovalStepCompleted.class;
                        }
                    }
                    if (target == CustomWorkflowNotification.class) {
                        return baseAdapter.fromJsonTree(element);
                    }
                    // The element already read is converted by the subclass adapter rather than
                    // read from the stream again.
                    return (T) gson.getAdapter(target).fromJsonTree(element);
                }
            };
        }
    }
}
