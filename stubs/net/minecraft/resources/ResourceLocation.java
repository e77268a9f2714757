// Stand-in for Minecraft's ResourceLocation: a namespaced id "namespace:path" of lower-case letters, digits and _ - . (and / in the path).
package net.minecraft.resources;

import net.minecraft.ResourceLocationException;

public class ResourceLocation {
    private static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    /** Parses "ns:path" or "path" (namespace minecraft); throws ResourceLocationException on bad characters. */
    public ResourceLocation(String id) {
        this(split(id));
    }

    public ResourceLocation(String namespace, String path) {
        if (namespace == null || namespace.isEmpty()) namespace = DEFAULT_NAMESPACE;
        if (path == null || !validNamespace(namespace) || !validPath(path))
            throw new ResourceLocationException("Not a valid id: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    private ResourceLocation(String[] parts) {
        this(parts[0], parts[1]);
    }

    private static String[] split(String id) {
        if (id == null) throw new ResourceLocationException("No id given");
        int colon = id.indexOf(':');
        if (colon < 0) return new String[]{DEFAULT_NAMESPACE, id};
        return new String[]{colon == 0 ? DEFAULT_NAMESPACE : id.substring(0, colon), id.substring(colon + 1)};
    }

    /** tryParse: null when the text is not a valid id. */
    public static ResourceLocation m_135820_(String id) {
        try {
            return new ResourceLocation(id);
        } catch (ResourceLocationException e) {
            return null;
        }
    }

    private static boolean validNamespaceChar(char c) {
        return c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9');
    }

    public static boolean validPathChar(char c) {
        return validNamespaceChar(c) || c == '/';
    }

    private static boolean validNamespace(String s) {
        for (int i = 0; i < s.length(); i++) if (!validNamespaceChar(s.charAt(i))) return false;
        return true;
    }

    private static boolean validPath(String s) {
        for (int i = 0; i < s.length(); i++) if (!validPathChar(s.charAt(i))) return false;
        return true;
    }

    /** Path part. */
    public String m_135815_() {
        return path;
    }

    /** Namespace part. */
    public String m_135827_() {
        return namespace;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }
}
