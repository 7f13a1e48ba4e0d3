/*
 * Builds objects from an XML string by reflection, matching fields marked with XmlAttribute,
 * XmlElement and XmlText. fromXml creates the root object, and parseObject fills each object from
 * its attributes, its child elements (recursively) and its text. All methods share one
 * XmlPullParser, so each one expects a certain parser position and leaves the parser just past
 * what it consumed. Unmatched elements are skipped whole, and any exception reaches the caller of
 * fromXml unwrapped.
 */
package com.velvovik.exchange.sdk.vpaid.xml;

import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class XmlBinder {

    /**
     * Loops while the parser is on text or a start tag, and stops at the enclosing end tag or at
     * the document end. Each call inside must move the parser forward, or the loop would never
     * end.
     */
    private static void parseChildren(XmlPullParser parser, Object o) throws IOException, IllegalAccessException, InstantiationException, XmlPullParserException {
        while (parser.getEventType() == XmlPullParser.START_TAG || parser.getEventType() == XmlPullParser.TEXT) {

            if (parser.getEventType() == XmlPullParser.TEXT) {
                parseText(parser, o);
            } else {
                parseElement(parser, o);
            }
        }
    }

    /**
     * Expects the parser on a start tag. A List field takes its element class from the generic
     * argument, so it must be declared as a parameterized List, and each matching element adds one
     * entry: two matching children give a list of two. Any other field is overwritten, so when an
     * element repeats, the last one wins.
     */
    private static void parseElement(XmlPullParser parser, Object object) throws IOException, IllegalAccessException, InstantiationException, XmlPullParserException {
        String elementName = parser.getName();
        int depth = parser.getDepth();

        Field field = findElementField(object, elementName);

        if (field == null) {
            skipElement(parser, elementName, depth);
            return;
        }

        if (List.class.isAssignableFrom(field.getType())) {
            Type parametrizedGenericType = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            Object built = parseObject(parser, (Class) parametrizedGenericType);
            field.setAccessible(true);

            // The list is created only when the field is still null.
            @SuppressWarnings("unchecked") List<Object> list = (List<Object>) field.get(object);

            if (list == null) {
                list = new ArrayList<>();
                field.set(object, list);
            }

            list.add(built);
        } else {
            Object built = parseObject(parser, field.getType());
            field.setAccessible(true);
            field.set(object, built);
        }

    }

    /**
     * Every text event, including whitespace between children, overwrites the text field, so the
     * last text segment wins. Without a text field the text is dropped, but the parser still moves
     * forward.
     */
    private static void parseText(XmlPullParser parser, Object object) throws IOException, IllegalAccessException, XmlPullParserException {

        if (parser.getEventType() != XmlPullParser.TEXT) {
            return;
        }

        Field textField = findTextField(object);

        if (textField != null) {
            textField.setAccessible(true);
            textField.set(object, parser.getText());
        }

        parser.next();
    }

    public static Object fromXml(String xml, Class<?> type) {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            // Moves from the document start to the first event, which parseObject treats as the
            // root start tag.
            parser.next();

            return parseObject(parser, type);
        } catch (Throwable t) {
            // rethrow always throws, so this throw only satisfies the compiler. Checked exceptions
            // pass out without being wrapped.
            throw rethrow(t);
        }
    }

    /**
     * Needs an accessible no-argument constructor on type. Attributes are read while the parser is
     * still on the start tag, then the first next() steps into the content and the last one steps
     * past the end tag.
     */
    private static Object parseObject(XmlPullParser parser, Class<?> type) throws IOException, IllegalAccessException, InstantiationException, XmlPullParserException {
        Object object = type.newInstance();
        applyAttributes(parser, object);
        parser.next();
        parseChildren(parser, object);
        parser.next();

        return object;
    }

    private static Annotation findAnnotation(AnnotatedElement element, Class<? extends Annotation> annotationType) {

        for (Annotation annotation : element.getDeclaredAnnotations()) {

            if (annotationType.isInstance(annotation)) {
                return annotation;
            }
        }

        return null;
    }

    private static Field findTextField(Object o) {

        // Only fields declared on the object's own class are searched, not inherited ones.
        for (Field field : o.getClass().getDeclaredFields()) {

            XmlText text = (XmlText) findAnnotation(field, XmlText.class);

            if (text != null) {
                return field;
            }
        }
        return null;
    }

    private static Field findElementField(Object o, String elementName) {

        for (Field field : o.getClass().getDeclaredFields()) {

            XmlElement element = (XmlElement) findAnnotation(field, XmlElement.class);

            if (element != null) {

                String name = element.value();
                name = TextUtils.isEmpty(name) ? field.getName() : name;

                // Names are compared ignoring case, and the first matching field found is used.
                if (name.equalsIgnoreCase(elementName)) {
                    return field;
                }
            }
        }
        return null;
    }

    private static void applyAttributes(XmlPullParser parser, Object object) throws IllegalAccessException {

        for (Field field : object.getClass().getDeclaredFields()) {
            XmlAttribute attribute = (XmlAttribute) findAnnotation(field, XmlAttribute.class);

            if (attribute == null) {
                continue;
            }

            String attributeName = attribute.value();
            attributeName = TextUtils.isEmpty(attributeName) ? field.getName() : attributeName;

            // A missing or empty attribute leaves the field at its current value.
            String attributeValue = parser.getAttributeValue(null, attributeName);

            if (TextUtils.isEmpty(attributeValue)) {
                continue;
            }

            field.setAccessible(true);

            Class<?> fieldType = field.getType();

            if (fieldType.equals(String.class)) {
                field.set(object, attributeValue);
            } else if ((Long.class.equals(fieldType) || long.class.equals(fieldType))) {
                // A number that fails to parse throws NumberFormatException, which ends the whole
                // parse.
                field.set(object, Long.parseLong(attributeValue));
            } else if ((Integer.class.equals(fieldType) || int.class.equals(fieldType))) {
                field.set(object, Integer.parseInt(attributeValue));
            } else if ((Byte.class.equals(fieldType) || byte.class.equals(fieldType))) {
                field.set(object, Byte.parseByte(attributeValue));
            } else if ((Double.class.equals(fieldType) || double.class.equals(fieldType))) {
                field.set(object, Double.parseDouble(attributeValue));
            } else if ((Float.class.equals(fieldType) || float.class.equals(fieldType))) {
                field.set(object, Float.parseFloat(attributeValue));
            } else if ((Boolean.class.equals(fieldType) || boolean.class.equals(fieldType))) {
                // Any value other than true, ignoring case, sets false. Fields of other types are
                // left unchanged.
                field.set(object, Boolean.parseBoolean(attributeValue));
            }
        }
    }

    /**
     * Moves forward to the end tag with this name at the start tag's depth. This way a nested
     * element of the same name, such as an inner Ext at depth 3 inside an outer Ext at depth 2,
     * does not end the skip early. It then steps past that end tag.
     */
    private static void skipElement(XmlPullParser parser, String elementName, int depth) throws IOException, XmlPullParserException {

        do {
            parser.next();
        } while ((parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase(elementName) || parser.getDepth() != depth));

        parser.next();
    }

    /**
     * Casts to an inferred type parameter, so checked exceptions can be thrown without being
     * declared. The RuntimeException return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
