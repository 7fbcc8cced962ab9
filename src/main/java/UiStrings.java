/**
 * The labels and texts shown by BookCanvas.
 */
public final class UiStrings {
    // --- Command labels; commandAction tells commands apart by label -------
    public static final String exit = "Salir";
    public static final String menu = "Menú";
    public static final String clear = "Borrar";
    public static final String back = "Atrás";
    // --- Chapter prompt ----------------------------------------------------
    public static final String numberPrompt = "Elija el capítulo";
    public static final String ofLabel = "de";
    public static final String invalidNumber = "Número no válido";
    public static final String maxLabel = "Máximo:";
    public static final String promptLine1 = "Escriba el número";
    public static final String promptLine2 = "o pulse el centro";
    // --- Verse prompt ------------------------------------------------------
    /** Shown before a digit is typed; like a typed 0, it opens the top of the chapter. */
    public static final String verseBlank = "0";
    public static final String verseNumberPrompt = "Elija el versículo";
    public static final String verseCountLabel = "Versículos:";
    public static final String invalidVerse = "Versículo no válido";
    public static final String maxVerseLabel = "Máximo:";
    // --- Options, about and help pages -------------------------------------
    public static final String optionOne = "Invertir colores";
    public static final String optionTwo = "Ayuda";
    public static final String optionThree = "Acerca de";
    public static final String version = "Versión";
    public static final String infoLine1 = "1 a 9 y 0: elegir";
    public static final String infoLine2 = "Arriba, abajo: otra pantalla";
    public static final String infoLine3 = "Izq., der.: otro capítulo";
    public static final String infoLine4 = "Centro: aceptar el número";
    public static final String infoLine5 = "*: menú principal";
    public static final String infoLine6 = "Menú: opciones";
    // --- Error screen ------------------------------------------------------
    public static final String errorTitle = "Error";
    public static final String errorHint = "Por favor, escriba a:";
}
