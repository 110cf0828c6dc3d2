// Stand-in for the platform's event query parser: turns an event query text into an event filter.
// It reads the subset a user types: comparisons of an event property with a value, such as
// severity >= major, state != closed, title like "Disk*" (* any text), joined by and/or (and binds
// first) and grouped by parentheses. Property names, keywords and enum values ignore case; a value
// with spaces is quoted ('..' or ".."). A character that starts no token raises TokenMgrError, any
// other mistake ParseException.
package com.hp.opr.ws.event.bql.parser;

import com.hp.opr.common.model.Event;
import com.hp.opr.common.model.LifecycleState;
import com.hp.opr.common.model.Priority;
import com.hp.opr.common.model.Severity;
import com.hp.opr.common.model.filters.Filter;
import com.hp.opr.common.ucmdb.UcmdbConnectionAccessor;
import com.hp.opr.common.web.ConsoleCiCache;
import com.hp.opr.oas.cache.OperatorsWorkgroupsCache;
import com.hp.opr.ws.bql.parser.ParseException;
import com.hp.opr.ws.bql.parser.TokenMgrError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

public class OprEventFilterParser {
    private static final Map<String, Function<Event, Object>> PROPERTIES = new LinkedHashMap<String, Function<Event, Object>>();
    private static final Map<String, Class<? extends Enum<?>>> ENUMS = new LinkedHashMap<String, Class<? extends Enum<?>>>();
    private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">=", "like");

    static {
        PROPERTIES.put("id", Event::getId);
        PROPERTIES.put("title", Event::getTitle);
        PROPERTIES.put("description", Event::getDescription);
        PROPERTIES.put("solution", Event::getSolution);
        PROPERTIES.put("category", Event::getCategory);
        PROPERTIES.put("sub_category", Event::getSubCategory);
        PROPERTIES.put("type", Event::getType);
        PROPERTIES.put("application", Event::getApplication);
        PROPERTIES.put("object", Event::getObject);
        PROPERTIES.put("key", Event::getKey);
        PROPERTIES.put("related_ci_hint", Event::getRelatedCiHint);
        PROPERTIES.put("eti_hint", Event::getEtiHint);
        PROPERTIES.put("om_user", Event::getOmUser);
        PROPERTIES.put("original_id", Event::getOriginalId);
        PROPERTIES.put("duplicate_count", Event::getDuplicateCount);
        PROPERTIES.put("state", Event::getState);
        PROPERTIES.put("severity", Event::getSeverity);
        PROPERTIES.put("priority", Event::getPriority);
        ENUMS.put("state", LifecycleState.class);
        ENUMS.put("severity", Severity.class);
        ENUMS.put("priority", Priority.class);
    }

    private final UcmdbConnectionAccessor m_ucmdbAccessor;
    private final OperatorsWorkgroupsCache m_operatorsCache;
    private final ConsoleCiCache m_consoleCiCache;
    private final Locale m_locale;

    /** One token of the query: its kind (w word, s quoted string, o operator or parenthesis, end) and column. */
    private static final class Token {
        final char m_kind;
        final String m_text;
        final int m_column;

        Token(char kind, String text, int column) {
            m_kind = kind;
            m_text = text;
            m_column = column;
        }

        boolean is(String text) {
            return m_kind != 's' && m_text.equalsIgnoreCase(text);
        }
    }

    private List<Token> m_tokens;
    private int m_next;

    public OprEventFilterParser(UcmdbConnectionAccessor ucmdbAccessor, OperatorsWorkgroupsCache operatorsCache,
            ConsoleCiCache consoleCiCache, Locale locale) {
        m_ucmdbAccessor = ucmdbAccessor;
        m_operatorsCache = operatorsCache;
        m_consoleCiCache = consoleCiCache;
        m_locale = locale;
    }

    /** The filter of the query (strict is not used: this subset has no lenient forms). */
    public synchronized Filter parseQuery(String query, Locale locale, boolean strict) throws ParseException {
        m_tokens = tokenize(query);
        m_next = 0;
        Filter filter = parseOr();
        if (peek().m_kind != 'e') {
            throw unexpected(peek(), "and, or or the end of the query");
        }
        return filter;
    }

    private static List<Token> tokenize(String query) {
        List<Token> tokens = new ArrayList<Token>();
        int i = 0;
        while (i < query.length()) {
            char c = query.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '"' || c == '\'') {
                int end = query.indexOf(c, i + 1);
                if (end < 0) {
                    throw new TokenMgrError("Lexical error at column " + (start + 1) + ": the string " + query.substring(start)
                            + " is not closed");
                }
                tokens.add(new Token('s', query.substring(i + 1, end), start + 1));
                i = end + 1;
            } else if (isWordChar(c)) {
                while (i < query.length() && isWordChar(query.charAt(i))) {
                    i++;
                }
                tokens.add(new Token('w', query.substring(start, i), start + 1));
            } else if (c == '(' || c == ')' || c == '=') {
                tokens.add(new Token('o', String.valueOf(c), ++i));
            } else if (query.startsWith("!=", i) || query.startsWith("<>", i) || query.startsWith("<=", i) || query.startsWith(">=", i)) {
                tokens.add(new Token('o', query.substring(i, i + 2), start + 1));
                i += 2;
            } else if (c == '<' || c == '>') {
                tokens.add(new Token('o', String.valueOf(c), ++i));
            } else {
                throw new TokenMgrError("Lexical error at column " + (start + 1) + ". Encountered: \"" + c + "\"");
            }
        }
        tokens.add(new Token('e', "<end>", query.length() + 1));
        return tokens;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || "_.-*:/@".indexOf(c) >= 0;
    }

    private Token peek() {
        return m_tokens.get(m_next);
    }

    private static ParseException unexpected(Token token, String expected) {
        return new ParseException("Encountered \"" + token.m_text + "\" at column " + token.m_column + ". Was expecting: " + expected);
    }

    private Filter parseOr() throws ParseException {
        Filter filter = parseAnd();
        while (peek().is("or")) {
            m_next++;
            Filter first = filter;
            Filter second = parseAnd();
            filter = event -> first.matches(event) || second.matches(event);
        }
        return filter;
    }

    private Filter parseAnd() throws ParseException {
        Filter filter = parseTerm();
        while (peek().is("and")) {
            m_next++;
            Filter first = filter;
            Filter second = parseTerm();
            filter = event -> first.matches(event) && second.matches(event);
        }
        return filter;
    }

    private Filter parseTerm() throws ParseException {
        Token token = m_tokens.get(m_next++);
        if (token.is("(")) {
            Filter filter = parseOr();
            if (!peek().is(")")) {
                throw unexpected(peek(), "\")\"");
            }
            m_next++;
            return filter;
        }
        String property = token.m_text.toLowerCase(Locale.ROOT);
        if (token.m_kind != 'w' || !PROPERTIES.containsKey(property)) {
            throw unexpected(token, "\"(\" or an event property " + PROPERTIES.keySet());
        }
        Token operator = m_tokens.get(m_next++);
        if (operator.m_kind == 's' || !OPERATORS.contains(operator.m_text.toLowerCase(Locale.ROOT))) {
            throw unexpected(operator, "one of " + OPERATORS);
        }
        Token value = m_tokens.get(m_next++);
        if (value.m_kind != 'w' && value.m_kind != 's') {
            throw unexpected(value, "a value");
        }
        return comparison(property, operator, value);
    }

    private static Filter comparison(String property, Token operator, Token value) throws ParseException {
        Function<Event, Object> getter = PROPERTIES.get(property);
        String op = operator.m_text.toLowerCase(Locale.ROOT);
        if (op.equals("like")) {
            if (ENUMS.containsKey(property) || property.equals("duplicate_count")) {
                throw new ParseException("like cannot compare " + property + " (column " + operator.m_column + ")");
            }
            StringBuilder regex = new StringBuilder();
            for (String part : value.m_text.split("\\*", -1)) {
                regex.append(regex.length() == 0 ? "" : ".*").append(Pattern.quote(part));
            }
            Pattern pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            return event -> getter.apply(event) != null && pattern.matcher(getter.apply(event).toString()).matches();
        }
        Comparable<?> expected;
        if (ENUMS.containsKey(property)) {
            expected = enumValue(ENUMS.get(property), property, value);
        } else if (property.equals("duplicate_count")) {
            try {
                expected = Integer.valueOf(value.m_text);
            } catch (NumberFormatException e) {
                throw unexpected(value, "a whole number");
            }
        } else {
            if (!op.equals("=") && !op.equals("!=") && !op.equals("<>")) {
                throw new ParseException(op + " cannot compare " + property + " (column " + operator.m_column + ")");
            }
            expected = value.m_text.toLowerCase(Locale.ROOT);
        }
        Comparable<?> target = expected;
        return event -> {
            Object actual = getter.apply(event);
            if (actual == null) {
                return op.equals("!=") || op.equals("<>");
            }
            int order = compare(actual instanceof Enum || actual instanceof Integer ? actual : actual.toString().toLowerCase(Locale.ROOT), target);
            switch (op) {
                case "=":
                    return order == 0;
                case "<":
                    return order < 0;
                case "<=":
                    return order <= 0;
                case ">":
                    return order > 0;
                case ">=":
                    return order >= 0;
                default:
                    return order != 0;
            }
        };
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compare(Object actual, Comparable<?> expected) {
        return ((Comparable) actual).compareTo(expected);
    }

    private static Enum<?> enumValue(Class<? extends Enum<?>> type, String property, Token value) throws ParseException {
        for (Enum<?> constant : type.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(value.m_text)) {
                return constant;
            }
        }
        List<String> names = new ArrayList<String>();
        for (Enum<?> constant : type.getEnumConstants()) {
            names.add(constant.name().toLowerCase(Locale.ROOT));
        }
        throw unexpected(value, "a " + property + " " + names);
    }
}
