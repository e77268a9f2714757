/*
 * Checks that EncounterCatalog refuses a pack in the same way EncounterLogic.validate does, and
 * that a replace against an outdated revision leaves both the catalog and its file untouched. The
 * second test points FMLPaths.CONFIGDIR at a temporary directory and restores it in finally,
 * because that path is shared static state.
 */
package net.quameno.encounter.scenario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncounterCatalogTest {

    @Test
    void parseRefusesPackThatValidateRejects() {
        EncounterDefinition.Pack pack = new EncounterDefinition.Pack();
        pack.encounters.add(new EncounterDefinition());
        pack.encounters.add(new EncounterDefinition());
        // Two encounters with the default id: validate names the duplicate.
        String expected = assertThrows(IllegalArgumentException.class, () -> EncounterLogic.validate(pack)).getMessage();
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> EncounterCatalog.parse(EncounterCatalog.JSON.toJson(pack)));
        assertEquals(expected, e.getMessage());
        assertEquals("Duplicate encounter: new_encounter", e.getMessage());
    }

    @Test
    void replaceRefusesStaleRevisionAndKeepsFile(@TempDir Path dir) throws Exception {
        Path old = FMLPaths.CONFIGDIR.get();
        FMLPaths.CONFIGDIR.set(dir);
        try {
            Path file = dir.resolve("encounterdirector").resolve("encounters.json");
            Files.createDirectories(file.getParent());
            // An empty pack needs no registries, so no server is involved.
            String text = "{\"version\":1,\"groups\":{},\"encounters\":[]}\n";
            Files.writeString(file, text, StandardCharsets.UTF_8);
            EncounterCatalog catalog = new EncounterCatalog();
            catalog.load(null);
            assertEquals(1, catalog.revision());

            EncounterDefinition.Pack edited = new EncounterDefinition.Pack();
            edited.encounters.add(new EncounterDefinition());
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                    () -> catalog.replace(EncounterCatalog.JSON.toJson(edited), 0, null));
            assertTrue(e.getMessage().contains("changed since this editor loaded it"), e.getMessage());
            // The refused replace leaves the file text, the revision and the loaded encounters as
            // they were, and no temporary file is left beside encounters.json.
            assertEquals(text, Files.readString(file, StandardCharsets.UTF_8));
            assertEquals(1, catalog.revision());
            assertTrue(catalog.all().isEmpty());
            assertTrue(Files.notExists(file.resolveSibling("encounters.json.tmp")));
        } finally {
            FMLPaths.CONFIGDIR.set(old);
        }
    }
}
