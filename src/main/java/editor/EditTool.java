/*
 * Editing tools a user can pick; each tool row reports one.
 */
package editor;

public enum EditTool {
    ALPHA,
    COLOR,
    MASK;
}
