/*
 * Final subclass that re-exposes PathListBase.listPaths unchanged. It forwards all four arguments
 * and returns the raw List result, propagating any IOException.
 */
package pathlist;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/**
 * The type Path listing.
 *
 */
public final class PathListing extends PathListBase {
    public static List listPaths(Path path, String keyWord, int sortType,
            Object tmpString) throws IOException {
        return PathListBase.listPaths(path, keyWord, sortType, tmpString);
    }
}
