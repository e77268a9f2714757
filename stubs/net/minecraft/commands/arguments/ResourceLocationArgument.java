// Stand-in for Minecraft's ResourceLocationArgument: a command argument that reads an id like "minecraft:zombie".
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    /** The argument type. */
    public static ResourceLocationArgument m_106984_() {
        return new ResourceLocationArgument();
    }

    /** The parsed id of the named argument. */
    public static ResourceLocation m_107011_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }

    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (ResourceLocation.validPathChar(reader.peek()) || reader.peek() == ':')) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        ResourceLocation id = ResourceLocation.m_135820_(text);
        if (id == null || text.isEmpty()) {
            reader.setCursor(start);
            // The game's own id reader throws its translated invalid-id error here instead; like
            // this stub, it first puts the cursor back.
            throw new CommandSyntaxException("Not an id (namespace:path)", reader.getString(), start);
        }
        return id;
    }
}
