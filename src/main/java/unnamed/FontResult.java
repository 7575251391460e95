package unnamed;

/** What a font-family resource describes: font files (FileFontResult) or a provider request (FontProviderRequest). */
public interface FontResult {
}
