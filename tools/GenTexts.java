/*
 * Builds two binary resource files for a five-language game from hard-coded string tables, one for
 * menu screens and one for dialogue texts. main splits each language's rows on '|' via table, then
 * checks the split tables with checkMenus and checkTexts. It serialises each language into a block
 * with menuBlock or textBlock, and join puts a table of s16 offsets in front of the five blocks.
 * Each check reports through fail, which only increments the shared errors counter, so one run
 * lists every problem. main reads that counter after both files are built and writes neither file
 * if it is non-zero. ALL_MENUS, ALL_TEXTS, LANG and RESULT_DIGITS share one language index.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the menu texts (src/main/resources/m) and the dialogue texts (src/main/resources/dt)
 * in the layout that GameScreen.loadTexts(languageIndex) reads.
 *
 * Run from the repository root:  java tools/GenTexts.java
 *
 * /m:  s16 offset[5] (language blocks, counted from the first byte after the table), then per
 *      language: u8 screenCount, per screen u8 entryCount, per entry u8 length + length bytes.
 *      The bytes are ISO-8859-1 (what decodeCzechText passes through unchanged).
 * /dt: s16 offset[5], then per language: s8 textCount, per text s8 lineCount, per line writeUTF.
 *
 * Language order is the one of the MIDlet's languages array: English, German, French, Italian,
 * Spanish. In the tables below an entry or a dialogue line is separated by '|'. Non-ASCII
 * letters are written as unicode escapes so the file compiles the same under any default
 * charset. Level numbers in the comments are the values of GameScreen.level (0-based).
 *
 * Only characters that have a glyph (GameScreen drawChar) are used: A-Z, 0-9, space and
 * ! ' ( ) , - . / : ; ? @ and the upper-case accented letters of drawChar's table.
 */
public class GenTexts {

    /**
     * checkMenus requires each language's menu array to have exactly this many rows. menuBlock
     * writes the count as the u8 screenCount at the start of every language block.
     */
    static final int SCREENS = 28;
    /**
     * checkTexts requires exactly this many dialogue texts per language. textBlock writes the
     * count as a signed byte, so it must stay at or below 127; 69 fits.
     */
    static final int TEXT_COUNT = 69;
    /** Widest menu entry before GameScreen wraps it (screenCols - 3 with a 176 px screen). */
    static final int MENU_MAX = 19;
    /** Widest dialogue line that stays inside 176 px when centred on screenCols*4+8. */
    static final int LINE_MAX = 18;

    // ---------------------------------------------------------------- menu screens (/m)
    // Index = menu screen id (screenId). One string per screen, entries separated by '|'.

    static final String[] MENU_EN = {
        /* 0 main menu */      "START GAME|HELP|HIGH SCORES|OPTIONS|ABOUT|QUIT",
        /* 1 level select */   "LEVEL 1|LEVEL 2|LEVEL 3|LEVEL 4|LEVEL 5|LEVEL 6|LEVEL 7|LEVEL 8|LEVEL 9",
        /* 2 help (scrolls) */ "HELP||MOVE: 4 AND 6|JUMP: 2|CROUCH: 8|ATTACK: 5|WEAPON: 0|GRAPPLE: 9|HOLD 5 WITH THE|BOW TO CHARGE.|PAUSE: RIGHT KEY|SKIP: LEFT KEY|IN THE CAMPS, AIM|WITH 2 4 6 8 AND|SHOOT WITH 5.|STAY UNSEEN OR|THE ALERT BAR|WILL FILL UP.",
        /* 3 unused */ "", /* 4 unused */ "", /* 5 unused */ "", /* 6 unused */ "",
        /* 7 options */        "SOUND: ON|RESET SCORES|VOLUME",
        /* 8 about (scrolls) */"ABOUT||AN ACTION GAME|FOR MIDP 2.0|PHONES.||FIGHT, CLIMB AND|SNEAK YOUR WAY|ACROSS THE DESERT.||THANKS FOR PLAYING!",
        /* 9 unused */ "", /* 10 unused */ "",
        /* 11 quit? */         "QUIT THE GAME?|YES|NO",
        /* 12 sound? */        "ENABLE SOUND?|YES|NO",
        /* 13 continue? */     "CONTINUE?|YES|NO",
        /* 14 results */       "LEVEL COMPLETE|KILLS: |BONUS: |ENERGY: |CONTINUES: |TIME: |TIME BONUS: |LEVEL BONUS: |SCORE: |TOTAL: |NEXT|",
        /* 15 volume */        "VOLUME",
        /* 16 reset scores? */ "RESET HIGH SCORES?|YES|NO",
        /* 17 pause */         "RESUME|SOUND: ON|VOLUME|MAIN MENU|SAVE GAME|OBJECTIVE",
        /* 18 to main menu? */ "BACK TO MAIN MENU?|YES|NO",
        /* 19 load slot */     "SLOT 1|SLOT 2|SLOT 3",
        /* 20 high scores */   "HIGH SCORES",
        /* 21 name entry */    "ENTER YOUR NAME|FIRE WHEN DONE",
        /* 22 sound labels */  "SOUND: ON|SOUND: OFF|VOLUME|SOUND IS OFF",
        /* 23 save slot */     "SLOT 1|SLOT 2|SLOT 3",
        /* 24 new/load */      "NEW GAME|LOAD GAME",
        /* 25 text page */     "MISSION|OBJECTIVE",
        /* 26 intro */         "LOADING...",
        /* 27 soft keys */     "SELECT|BACK|SKIP|OK|CANCEL",
    };

    /**
     * Rows follow MENU_EN's screen order. Some labels are split over two entries here, so a screen
     * can have more entries than in English: screen 16 has four entries against three. Only
     * screens given a value in checkMenus' exact array must match a fixed count. The others need
     * only reach their atLeast minimum.
     */
    static final String[] MENU_DE = {
        "SPIEL STARTEN|HILFE|BESTENLISTE|OPTIONEN|INFO|BEENDEN",
        "LEVEL 1|LEVEL 2|LEVEL 3|LEVEL 4|LEVEL 5|LEVEL 6|LEVEL 7|LEVEL 8|LEVEL 9",
        "HILFE||GEHEN: 4 UND 6|SPRINGEN: 2|DUCKEN: 8|ANGRIFF: 5|WAFFE: 0|ENTERHAKEN: 9|5 HALTEN L\u00c4DT|DEN BOGEN AUF.|PAUSE: RECHTE TASTE|\u00dcBERSPRINGEN:|LINKE TASTE|IN DEN LAGERN MIT|2 4 6 8 ZIELEN UND|MIT 5 SCHIESSEN.|BLEIB UNBEMERKT,|SONST F\u00dcLLT SICH|DIE ALARMLEISTE.",
        "", "", "", "",
        "TON: AN|LISTE L\u00d6SCHEN|LAUTST\u00c4RKE",
        "INFO||EIN ACTIONSPIEL|F\u00dcR MIDP 2.0|HANDYS.||K\u00c4MPFE, KLETTERE|UND SCHLEICH DICH|DURCH DIE W\u00dcSTE.||DANKE F\u00dcRS SPIELEN!",
        "", "",
        "SPIEL BEENDEN?|JA|NEIN",
        "TON EINSCHALTEN?|JA|NEIN",
        "WEITERSPIELEN?|JA|NEIN",
        "LEVEL GESCHAFFT|BESIEGT: |BONUS: |RESTLICHE|ENERGIE: |NEUSTARTS: |ZEIT: |ZEITBONUS: |LEVELBONUS: |PUNKTE: |GESAMT-|PUNKTZAHL: |WEITER|",
        "LAUTST\u00c4RKE",
        "BESTENLISTE|L\u00d6SCHEN?|JA|NEIN",
        "WEITER|TON: AN|LAUTST\u00c4RKE|HAUPTMEN\u00dc|SPEICHERN|AUFTRAG",
        "ZUR\u00dcCK ZUM|HAUPTMEN\u00dc?|JA|NEIN",
        "SPEICHERPLATZ 1|SPEICHERPLATZ 2|SPEICHERPLATZ 3",
        "BESTENLISTE",
        "DEIN NAME|FEUER: FERTIG",
        "TON: AN|TON: AUS|LAUTST\u00c4RKE|TON IST AUS",
        "SPEICHERPLATZ 1|SPEICHERPLATZ 2|SPEICHERPLATZ 3",
        "NEUES SPIEL|SPIEL LADEN",
        "AUFTRAG|ZIEL",
        "LADEN...",
        "W\u00c4HLEN|ZUR\u00dcCK|\u00dcBERSPRINGEN|OK|ABBRECHEN",
    };

    /**
     * Rows follow MENU_EN's screen order. The extra entries come from labels split over two
     * entries: screen 2 has "PAUSE: TOUCHE|DROITE". That is allowed because screen 2 has only a
     * minimum entry count, and its scroll window is budgeted in checkMenus.
     */
    static final String[] MENU_FR = {
        "JOUER|AIDE|MEILLEURS SCORES|OPTIONS|\u00c0 PROPOS|QUITTER",
        "NIVEAU 1|NIVEAU 2|NIVEAU 3|NIVEAU 4|NIVEAU 5|NIVEAU 6|NIVEAU 7|NIVEAU 8|NIVEAU 9",
        "AIDE||MARCHER: 4 ET 6|SAUTER: 2|S'ACCROUPIR: 8|ATTAQUER: 5|ARME: 0|GRAPPIN: 9|MAINTENIR 5 POUR|CHARGER L'ARC.|PAUSE: TOUCHE|DROITE|PASSER: TOUCHE|GAUCHE|DANS LES CAMPS,|VISEZ AVEC 2 4 6 8|ET TIREZ AVEC 5.|RESTEZ CACH\u00c9 OU|LA BARRE D'ALERTE|VA SE REMPLIR.",
        "", "", "", "",
        "SON: OUI|EFFACER SCORES|VOLUME",
        "\u00c0 PROPOS||UN JEU D'ACTION|POUR T\u00c9L\u00c9PHONES|MIDP 2.0.||COMBATTEZ, GRIMPEZ|ET INFILTREZ-VOUS|DANS LE D\u00c9SERT.||MERCI D'AVOIR JOU\u00c9!",
        "", "",
        "QUITTER LE JEU?|OUI|NON",
        "ACTIVER LE SON?|OUI|NON",
        "CONTINUER?|OUI|NON",
        "NIVEAU TERMIN\u00c9|ENNEMIS: |BONUS: |\u00c9NERGIE: |REPRISES: |TEMPS: |BONUS TEMPS: |BONUS NIVEAU: |SCORE: |TOTAL: |SUITE|",
        "VOLUME",
        "EFFACER LES|MEILLEURS SCORES?|OUI|NON",
        "REPRENDRE|SON: OUI|VOLUME|MENU PRINCIPAL|SAUVEGARDER|OBJECTIF",
        "RETOURNER AU|MENU PRINCIPAL?|OUI|NON",
        "EMPLACEMENT 1|EMPLACEMENT 2|EMPLACEMENT 3",
        "MEILLEURS SCORES",
        "VOTRE NOM|FEU: TERMIN\u00c9",
        "SON: OUI|SON: NON|VOLUME|SON COUP\u00c9",
        "EMPLACEMENT 1|EMPLACEMENT 2|EMPLACEMENT 3",
        "NOUVELLE PARTIE|CHARGER PARTIE",
        "MISSION|OBJECTIF",
        "CHARGEMENT...",
        "CHOISIR|RETOUR|PASSER|OK|ANNULER",
    };

    /**
     * Rows follow MENU_EN's screen order. The results row (14) here has 15 entries, which the
     * 12-entry RESULT_DIGITS row for Italian must match: 12 + 1 + 2 = 15 in checkMenus.
     */
    static final String[] MENU_IT = {
        "GIOCA|AIUTO|PUNTEGGI|OPZIONI|INFO|ESCI",
        "LIVELLO 1|LIVELLO 2|LIVELLO 3|LIVELLO 4|LIVELLO 5|LIVELLO 6|LIVELLO 7|LIVELLO 8|LIVELLO 9",
        "AIUTO||MUOVI: 4 E 6|SALTA: 2|ABBASSATI: 8|ATTACCA: 5|ARMA: 0|RAMPINO: 9|TIENI PREMUTO 5|PER CARICARE|L'ARCO.|PAUSA: TASTO DESTRO|SALTA SCENA:|TASTO SINISTRO|NEI CAMPI MIRA|CON 2 4 6 8 E|SPARA CON 5.|NON FARTI VEDERE|O LA BARRA|D'ALLARME SI|RIEMPIR\u00c0.",
        "", "", "", "",
        "AUDIO: S\u00cc|AZZERA PUNTEGGI|VOLUME",
        "INFO||UN GIOCO D'AZIONE|PER TELEFONI|MIDP 2.0.||COMBATTI, SCALA E|MUOVITI NELL'OMBRA|NEL DESERTO.||GRAZIE PER AVER|GIOCATO!",
        "", "",
        "USCIRE DAL GIOCO?|S\u00cc|NO",
        "ATTIVARE L'AUDIO?|S\u00cc|NO",
        "CONTINUARE?|S\u00cc|NO",
        "LIVELLO SUPERATO|NEMICI: |BONUS: |ENERGIA: |CONTINUA: |TEMPO DI|GIOCO: |BONUS TEMPO: |BONUS DI|LIVELLO: |PUNTEGGIO DEL|LIVELLO: |PUNTEGGIO|TOTALE: |AVANTI|",
        "VOLUME",
        "AZZERARE I|PUNTEGGI?|S\u00cc|NO",
        "RIPRENDI|AUDIO: S\u00cc|VOLUME|MENU PRINCIPALE|SALVA PARTITA|OBIETTIVO",
        "TORNARE AL MENU|PRINCIPALE?|S\u00cc|NO",
        "SALVATAGGIO 1|SALVATAGGIO 2|SALVATAGGIO 3",
        "PUNTEGGI",
        "IL TUO NOME|FUOCO: FINE",
        "AUDIO: S\u00cc|AUDIO: NO|VOLUME|AUDIO SPENTO",
        "SALVATAGGIO 1|SALVATAGGIO 2|SALVATAGGIO 3",
        "NUOVA PARTITA|CARICA PARTITA",
        "MISSIONE|OBIETTIVO",
        "CARICAMENTO...",
        "SCEGLI|INDIETRO|SALTA|OK|ANNULLA",
    };

    /**
     * Rows follow MENU_EN's screen order. The inverted marks used in questions are part of the
     * ACCENTS glyph set, so glyphs accepts them. They encode to one byte each in ISO-8859-1.
     */
    static final String[] MENU_ES = {
        "JUGAR|AYUDA|R\u00c9CORDS|OPCIONES|ACERCA DE|SALIR",
        "NIVEL 1|NIVEL 2|NIVEL 3|NIVEL 4|NIVEL 5|NIVEL 6|NIVEL 7|NIVEL 8|NIVEL 9",
        "AYUDA||MOVER: 4 Y 6|SALTAR: 2|AGACHARSE: 8|ATACAR: 5|ARMA: 0|GANCHO: 9|MANT\u00c9N 5 PARA|CARGAR EL ARCO.|PAUSA: TECLA|DERECHA|SALTAR ESCENA:|TECLA IZQUIERDA|EN LOS CAMPAMENTOS|APUNTA CON 2 4 6 8|Y DISPARA CON 5.|QUE NO TE VEAN O|LA BARRA DE ALERTA|SE LLENAR\u00c1.",
        "", "", "", "",
        "SONIDO: S\u00cd|BORRAR R\u00c9CORDS|VOLUMEN",
        "ACERCA DE||UN JUEGO DE ACCI\u00d3N|PARA TEL\u00c9FONOS|MIDP 2.0.||LUCHA, TREPA Y|AVANZA SIN SER|VISTO POR EL|DESIERTO.||\u00a1GRACIAS POR JUGAR!",
        "", "",
        "\u00bfSALIR DEL JUEGO?|S\u00cd|NO",
        "\u00bfACTIVAR SONIDO?|S\u00cd|NO",
        "\u00bfCONTINUAR?|S\u00cd|NO",
        "NIVEL SUPERADO|ENEMIGOS: |BONUS: |ENERG\u00cdA: |REINTENTOS: |TIEMPO DE|JUEGO: |BONO TIEMPO: |BONO NIVEL: |PUNTOS DEL|NIVEL: |PUNTUACI\u00d3N|TOTAL: |SEGUIR|",
        "VOLUMEN",
        "\u00bfBORRAR LOS|R\u00c9CORDS?|S\u00cd|NO",
        "CONTINUAR|SONIDO: S\u00cd|VOLUMEN|MEN\u00da PRINCIPAL|GUARDAR PARTIDA|OBJETIVO",
        "\u00bfVOLVER AL MEN\u00da|PRINCIPAL?|S\u00cd|NO",
        "PARTIDA 1|PARTIDA 2|PARTIDA 3",
        "R\u00c9CORDS",
        "TU NOMBRE|FUEGO: LISTO",
        "SONIDO: S\u00cd|SONIDO: NO|VOLUMEN|SONIDO APAGADO",
        "PARTIDA 1|PARTIDA 2|PARTIDA 3",
        "NUEVA PARTIDA|CARGAR PARTIDA",
        "MISI\u00d3N|OBJETIVO",
        "CARGANDO...",
        "ELEGIR|VOLVER|SALTAR|OK|CANCELAR",
    };

    // ---------------------------------------------------------------- dialogue texts (/dt)
    // Index = text number read by the game code; lines separated by '|'. Page sizes: story
    // pages 3 lines (texts 4, 11, 18 show all lines at once), in-level dialogues 5 lines
    // (texts 7 and 8: 3 lines), objective page (23-28) at most 6 lines.

    static final String[] TEXT_EN = {
        /* 0 level 3 boss scene: captive */"SO YOU CAME AT|LAST, WARRIOR.|THEY HOLD ME HERE|IN CHAINS.",
        /* 1 hero */                     "I WILL GET YOU|OUT OF HERE.",
        /* 2 captive */                  "TAKE CARE. THEIR|CHAMPION GUARDS|THIS HALL.",
        /* 3 hero */                     "LET HIM COME.",
        /* 4 story page, level 4 start */ "THE SEER IS FREE.|SHE KNOWS WHERE|THE WARLORD HIDES.|THE WAY LEADS OVER|THE HIGH CLIFFS.",
        /* 5 level 7 start: gate guard */"HALT, STRANGER!|NO ONE PASSES|THIS GATE WITHOUT|THE SEAL.",
        /* 6 level 7, gate guard */      "YOU HAVE THE SEAL.|VERY WELL, I WILL|OPEN THE GATE.",
        /* 7 level 8 start: hero */      "THERE HE IS.|HE MUST NOT GET|AWAY THIS TIME.",
        /* 8 level 8 start: warlord */   "CATCH ME IF YOU|CAN! THE SANDS|WILL BURY YOU.",
        /* 9 tip */                      "PRESS 0 TO SWITCH|BETWEEN SWORD|AND BOW.",
        /* 10 story, level 0 start */    "LONG AGO A CRUEL|WARLORD RULED THE|DESERT.|HIS ARMY CAMPS BY|THE OLD OASIS AND|TAKES WHAT IT CAN.",
        /* 11 story, level 0 start */    "ONE WARRIOR SETS|OUT ALONE TO|BREAK HIS POWER.",
        /* 12 level 9 end: warlord */    "YOU FOUGHT WELL,|BUT YOU ARE TOO|LATE.|THE SEER IS MINE|NOW.",
        /* 13 seer */                    "DO NOT GIVE UP!|THEY TAKE ME TO|THE ROCK PRISON.",
        /* 14 warlord */                 "NO ONE LEAVES MY|PRISON ALIVE.|FAREWELL, FOOL.",
        /* 15 level 4 letter-box scene */"THE CLIFFS RISE|HIGH ABOVE THE|RIVER.",
        /* 16 seer */                    "CLIMB WITH CARE.|ONE FALSE STEP|AND YOU FALL.",
        /* 17 seer */                    "I WILL WAIT FOR|YOU ON THE OTHER|SIDE.",
        /* 18 story, level 3 start */    "THE PRISON LIES|DEEP IN THE ROCK.|GUARDS WATCH|EVERY DOOR.",
        /* 19 story */                   "THE PATH IS|DARK AND LONG.",
        /* 20 story */                   "BUT THE WARRIOR|DOES NOT STOP.",
        /* 21 game end */                "THE WARLORD HAS|FALLEN. HIS ARMY|SCATTERS.|PEACE RETURNS TO|THE DESERT.",
        /* 22 game end, hero */          "MY TASK IS DONE.|NOW I CAN REST|AT LAST.",
        /* 23 objective, levels 0-2, 9 */"SHOOT THE GUARDS|FROM COVER.|DO NOT LET THE|ALERT BAR FILL UP.",
        /* 24 objective, levels 4-6 */   "CROSS THE CLIFFS|AND FIND THE WAY|OUT. WATCH YOUR|STEP.",
        /* 25 objective, level 3 */      "ENTER THE PRISON|AND FREE THE SEER.",
        /* 26 objective, level 7 */      "FIND THE SEAL AND|GET PAST THE GATE.",
        /* 27 objective, level 8 */      "CATCH THE WARLORD|BEFORE TIME RUNS|OUT.",
        /* 28 objective, level 7 open */ "THE GATE IS OPEN.|FIND THE WAY INTO|THE FORTRESS.",
        /* 29 level 7 event */           "THE GROUND SHAKES.|SOMETHING MOVES|BELOW.",
        /* 30 level 10 end */            "THE FIRST CAMP IS|BEHIND YOU.|ON TO THE NEXT!",
        /* 31 level 11 end */            "THE SECOND CAMP|IS CLEAR. ONE|MORE TO GO.",
        /* 32 level 12 end */            "THE LAST CAMP HAS|FALLEN. NOW FIND|THE SEER.",
        /* 33 level 0 opening */         "STAY HIDDEN AND|STRIKE FROM AFAR.",
        /* 34 alert full (levels 0-2) */ "YOU HAVE BEEN|SEEN! THE GUARDS|SURROUND YOU.",
        /* 35 level 7 gate */            "THE GATE IS SHUT.|ONLY THE GUARD|CAN OPEN IT.",
        /* 36 tip: guard in sight */     "A GUARD IS IN|YOUR SIGHT.|PRESS FIRE TO|SHOOT.",
        /* 37 tip: alert */              "THEY HAVE SEEN|YOU! KEEP THE|ALERT BAR LOW.",
        /* 38 tip: rope */               "SHOOT THE ROPE TO|DROP THE LOAD ON|THE GUARDS.",
        /* 39 tip: jar */                "BREAK JARS WITH|THE SWORD. SOME|HOLD HEALTH.",
        /* 40 tip */                     "PRESS 8 TO DUCK|UNDER BLOWS.",
        /* 41 tip */                     "JUMP TO A LEDGE|AND PRESS 2 TO|CLIMB UP.",
        /* 42 tip */                     "HOLD FIRE WITH|THE BOW TO CHARGE|A STRONG SHOT.",
        /* 43 tip: rope ahead */         "JUMP AT THE ROPE|TO GRAB IT. USE|4 AND 6 TO MOVE.",
        /* 44 tip */                     "THIS IS A|CHECKPOINT. YOUR|GAME IS SAVED.",
        /* 45 tip */                     "A LONG FALL|HURTS. LOOK|BEFORE YOU LEAP.",
        /* 46 tip: grapple point */      "PRESS 9 TO THROW|THE HOOK AND|SWING ACROSS.",
        /* 47 level 0 walk-in */         "THE CAMP IS NEAR.|I MUST NOT BE|SEEN.",
        /* 48 level 9 intro: hero */     "I FOUND YOU!|COME, WE MUST|LEAVE NOW.",
        /* 49 seer */                    "WAIT! SOLDIERS|ARE COMING.",
        /* 50 hero */                    "STAY BEHIND ME.",
        /* 51 seer */                    "HERE THEY COME!",
        /* 52 level 3 scene: warlord */  "WHO DARES ENTER|MY PRISON?",
        /* 53 henchman */                "A LONE WARRIOR,|MY LORD.",
        /* 54 warlord */                 "THEN STOP HIM.|DO NOT FAIL ME.",
        /* 55 henchman */                "AS YOU WISH.",
        /* 56 level 4 intro: seer */     "THANK YOU FOR|SETTING ME FREE.",
        /* 57 hero */                    "WHERE IS THE|WARLORD NOW?",
        /* 58 seer */                    "BEYOND THE|CLIFFS. I WILL|SHOW YOU THE WAY.",
        /* 59 hero */                    "THEN LET US GO.",
        /* 60 story */                   "THE SUN SETS OVER|THE DUNES.",
        /* 61 story, level 8 start */    "THE FORTRESS IS|TAKEN, BUT THE|WARLORD FLEES|INTO THE DUNES.",
        /* 62 tip */                     "DRINK FROM FLASKS|TO RESTORE YOUR|HEALTH.",
        /* 63 tip */                     "GOLD GIVES BONUS|POINTS AT THE END|OF THE LEVEL.",
        /* 64 tip */                     "BEWARE OF|FALLING BLOCKS.",
        /* 65 tip */                     "STEP ON A PLATE|TO OPEN A DOOR.",
        /* 66 tip */                     "STRIKE THE NEST|TO STOP THE|SNAKES.",
        /* 67 tip */                     "WATCH THE BLADES|AND WAIT FOR A|GAP.",
        /* 68 tip: item */               "YOU FOUND AN|ITEM. KEEP IT|WITH YOU.",
    };

    /**
     * Entries follow TEXT_EN's index order; the index comments there apply here too. Line counts
     * may differ from English because each language wraps at LINE_MAX independently. Text 10 has
     * eight lines here against six in English. checkTexts checks each language separately.
     */
    static final String[] TEXT_DE = {
        "DU BIST ALSO|GEKOMMEN, KRIEGER.|SIE HALTEN MICH|HIER IN KETTEN.",
        "ICH HOLE DICH|HIER HERAUS.",
        "VORSICHT. IHR|BESTER K\u00c4MPFER|BEWACHT DIESE|HALLE.",
        "SOLL ER NUR|KOMMEN.",
        "DIE SEHERIN IST|FREI. SIE WEISS,|WO DER KRIEGSHERR|SICH VERSTECKT.|DER WEG F\u00dcHRT \u00dcBER|DIE HOHEN KLIPPEN.",
        "HALT, FREMDER!|OHNE DAS SIEGEL|KOMMT NIEMAND|DURCH DIESES TOR.",
        "DU HAST DAS|SIEGEL. GUT, ICH|\u00d6FFNE DAS TOR.",
        "DA IST ER.|DIESMAL DARF ER|NICHT ENTKOMMEN.",
        "FANG MICH DOCH!|DER SAND WIRD|DICH BEGRABEN.",
        "MIT 0 WECHSELST|DU ZWISCHEN|SCHWERT UND BOGEN.",
        "VOR LANGER ZEIT|HERRSCHTE EIN|GRAUSAMER|KRIEGSHERR \u00dcBER|DIE W\u00dcSTE.|SEIN HEER LAGERT|AN DER OASE UND|NIMMT SICH ALLES.",
        "EIN KRIEGER ZIEHT|ALLEIN LOS, UM|SEINE MACHT ZU|BRECHEN.",
        "DU HAST GUT|GEK\u00c4MPFT, ABER DU|KOMMST ZU SP\u00c4T.|DIE SEHERIN|GEH\u00d6RT NUN MIR.",
        "GIB NICHT AUF!|SIE BRINGEN MICH|INS FELSGEF\u00c4NGNIS.",
        "NIEMAND VERL\u00c4SST|MEIN GEF\u00c4NGNIS|LEBEND. LEB WOHL!",
        "DIE KLIPPEN RAGEN|HOCH \u00dcBER DEN|FLUSS.",
        "KLETTERE MIT|BEDACHT. EIN|FEHLTRITT UND DU|ST\u00dcRZT.",
        "ICH WARTE AUF|DER ANDEREN SEITE|AUF DICH.",
        "DAS GEF\u00c4NGNIS|LIEGT TIEF IM|FELS. WACHEN|H\u00dcTEN JEDE T\u00dcR.",
        "DER WEG IST|DUNKEL UND LANG.",
        "DOCH DER KRIEGER|GIBT NICHT AUF.",
        "DER KRIEGSHERR|IST GEFALLEN.|SEIN HEER FLIEHT.|FRIEDEN KEHRT IN|DIE W\u00dcSTE ZUR\u00dcCK.",
        "MEINE AUFGABE IST|ERF\u00dcLLT. NUN KANN|ICH RUHEN.",
        "SCHIESS DIE WACHEN|AUS DER DECKUNG|AB. LASS DIE|ALARMLEISTE NICHT|VOLLLAUFEN.",
        "\u00dcBERQUERE DIE|KLIPPEN UND FINDE|DEN AUSGANG.|ACHTE AUF DEINE|SCHRITTE.",
        "DRINGE INS|GEF\u00c4NGNIS EIN UND|BEFREIE DIE|SEHERIN.",
        "FINDE DAS SIEGEL|UND KOMM DURCH|DAS TOR.",
        "FANG DEN|KRIEGSHERRN, BEVOR|DIE ZEIT ABL\u00c4UFT.",
        "DAS TOR IST OFFEN.|FINDE DEN WEG IN|DIE FESTUNG.",
        "DER BODEN BEBT.|ETWAS BEWEGT SICH|DA UNTEN.",
        "DAS ERSTE LAGER|LIEGT HINTER DIR.|AUF ZUM N\u00c4CHSTEN!",
        "DAS ZWEITE LAGER|IST FREI. NOCH|EINES.",
        "DAS LETZTE LAGER|IST GEFALLEN. NUN|FINDE DIE SEHERIN.",
        "BLEIB VERSTECKT|UND TRIFF AUS DER|FERNE.",
        "DU WURDEST|ENTDECKT! DIE|WACHEN UMZINGELN|DICH.",
        "DAS TOR IST ZU.|NUR DER W\u00c4CHTER|KANN ES \u00d6FFNEN.",
        "EINE WACHE IST IM|VISIER. DR\u00dcCKE|FEUER ZUM|SCHIESSEN.",
        "SIE HABEN DICH|GESEHEN! HALTE DIE|ALARMLEISTE|NIEDRIG.",
        "SCHIESS AUF DAS|SEIL, DAMIT DIE|LAST AUF DIE|WACHEN F\u00c4LLT.",
        "ZERSCHLAG KR\u00dcGE|MIT DEM SCHWERT.|MANCHE ENTHALTEN|HEILUNG.",
        "MIT 8 DUCKST DU|DICH VOR HIEBEN.",
        "SPRING AN EINEN|SIMS UND DR\u00dcCKE 2|ZUM HOCHKLETTERN.",
        "HALTE FEUER MIT|DEM BOGEN, UM|EINEN STARKEN|SCHUSS ZU LADEN.",
        "SPRING ANS SEIL,|UM ES ZU PACKEN.|MIT 4 UND 6|BEWEGST DU DICH.",
        "DIES IST EIN|RASTPUNKT. DEIN|SPIEL IST|GESPEICHERT.",
        "EIN TIEFER STURZ|VERLETZT. SCHAU,|BEVOR DU SPRINGST.",
        "MIT 9 WIRFST DU|DEN HAKEN UND|SCHWINGST HIN\u00dcBER.",
        "DAS LAGER IST|NAH. NIEMAND|DARF MICH SEHEN.",
        "ICH HABE DICH|GEFUNDEN! KOMM,|WIR M\u00dcSSEN FORT.",
        "WARTE! SOLDATEN|KOMMEN.",
        "BLEIB HINTER MIR.",
        "DA SIND SIE!",
        "WER WAGT ES, IN|MEIN GEF\u00c4NGNIS|EINZUDRINGEN?",
        "EIN EINZELNER|KRIEGER, HERR.",
        "DANN HALTE IHN|AUF. VERSAGE|NICHT!",
        "WIE IHR BEFEHLT.",
        "DANKE, DASS DU|MICH BEFREIT|HAST.",
        "WO IST DER|KRIEGSHERR JETZT?",
        "HINTER DEN|KLIPPEN. ICH|ZEIGE DIR DEN WEG.",
        "DANN LASS UNS|GEHEN.",
        "DIE SONNE SINKT|\u00dcBER DEN D\u00dcNEN.",
        "DIE FESTUNG IST|GENOMMEN, DOCH|DER KRIEGSHERR|FLIEHT IN DIE|D\u00dcNEN.",
        "TRINK AUS DEN|FLASCHEN, UM DICH|ZU HEILEN.",
        "GOLD BRINGT|BONUSPUNKTE AM|ENDE DES LEVELS.",
        "VORSICHT VOR|FALLENDEN BL\u00d6CKEN.",
        "TRITT AUF EINE|PLATTE, UM EINE|T\u00dcR ZU \u00d6FFNEN.",
        "ZERSCHLAG DAS|NEST, DANN KOMMEN|KEINE SCHLANGEN.",
        "ACHTE AUF DIE|KLINGEN UND WARTE|AUF EINE L\u00dcCKE.",
        "DU HAST ETWAS|GEFUNDEN. NIMM ES|MIT.",
    };

    /**
     * Entries follow TEXT_EN's index order. Lines are wrapped to at most LINE_MAX characters. The
     * per-index line limits in checkTexts (objective pages 23 to 28, single pages 4, 11, 18, and
     * the three-line minimum for 14, 17, 22, 61) apply to this array as well.
     */
    static final String[] TEXT_FR = {
        "TU ES ENFIN VENU,|GUERRIER. ILS ME|GARDENT ICI|ENCHA\u00ceN\u00c9E.",
        "JE VAIS TE SORTIR|D'ICI.",
        "PRUDENCE. LEUR|CHAMPION GARDE|CETTE SALLE.",
        "QU'IL VIENNE.",
        "LA DEVINERESSE|EST LIBRE. ELLE|SAIT O\u00d9 SE CACHE|LE TYRAN. LA ROUTE|PASSE PAR LES|HAUTES FALAISES.",
        "HALTE, \u00c9TRANGER!|NUL NE FRANCHIT|CETTE PORTE SANS|LE SCEAU.",
        "TU AS LE SCEAU.|SOIT, J'OUVRE LA|PORTE.",
        "LE VOIL\u00c0.|CETTE FOIS, IL NE|DOIT PAS FUIR.",
        "ATTRAPE-MOI SI TU|PEUX! LE SABLE|T'ENSEVELIRA.",
        "APPUIE SUR 0 POUR|PASSER DE L'\u00c9P\u00c9E|\u00c0 L'ARC.",
        "IL Y A LONGTEMPS,|UN TYRAN CRUEL|R\u00c9GNAIT SUR LE|D\u00c9SERT.|SON ARM\u00c9E CAMPE|PR\u00c8S DE L'OASIS|ET PREND TOUT.",
        "UN GUERRIER PART|SEUL POUR BRISER|SON POUVOIR.",
        "TU T'ES BIEN|BATTU, MAIS TU|ARRIVES TROP TARD.|LA DEVINERESSE|EST \u00c0 MOI.",
        "NE RENONCE PAS!|ILS M'EMM\u00c8NENT \u00c0|LA PRISON DU ROC.",
        "NUL NE SORT VIVANT|DE MA PRISON.|ADIEU!",
        "LES FALAISES|DOMINENT LE|FLEUVE.",
        "GRIMPE AVEC SOIN.|UN FAUX PAS ET TU|TOMBES.",
        "JE T'ATTENDRAI|DE L'AUTRE|C\u00d4T\u00c9.",
        "LA PRISON EST|CREUS\u00c9E DANS LE|ROC. DES GARDES|SURVEILLENT CHAQUE|PORTE.",
        "LE CHEMIN EST|SOMBRE ET LONG.",
        "MAIS LE GUERRIER|NE S'ARR\u00caTE PAS.",
        "LE TYRAN EST|TOMB\u00c9. SON ARM\u00c9E|SE DISPERSE.|LA PAIX REVIENT|SUR LE D\u00c9SERT.",
        "MA T\u00c2CHE EST|ACCOMPLIE. JE|PEUX ENFIN ME|REPOSER.",
        "ABATS LES GARDES|\u00c0 COUVERT. NE|LAISSE PAS LA|BARRE D'ALERTE SE|REMPLIR.",
        "TRAVERSE LES|FALAISES ET TROUVE|LA SORTIE.|ATTENTION O\u00d9 TU|MARCHES.",
        "ENTRE DANS LA|PRISON ET LIB\u00c8RE|LA DEVINERESSE.",
        "TROUVE LE SCEAU|ET FRANCHIS LA|PORTE.",
        "ATTRAPE LE TYRAN|AVANT LA FIN DU|TEMPS.",
        "LA PORTE EST|OUVERTE. TROUVE|L'ENTR\u00c9E DE LA|FORTERESSE.",
        "LE SOL TREMBLE.|QUELQUE CHOSE|BOUGE EN DESSOUS.",
        "LE PREMIER CAMP|EST DERRI\u00c8RE TOI.|EN AVANT!",
        "LE DEUXI\u00c8ME CAMP|EST LIBRE. PLUS|QU'UN.",
        "LE DERNIER CAMP|EST TOMB\u00c9. TROUVE|LA DEVINERESSE.",
        "RESTE CACH\u00c9 ET|FRAPPE DE LOIN.",
        "TU ES REP\u00c9R\u00c9!|LES GARDES|T'ENCERCLENT.",
        "LA PORTE EST|FERM\u00c9E. SEUL LE|GARDIEN PEUT|L'OUVRIR.",
        "UN GARDE EST DANS|TA MIRE. APPUIE|SUR FEU POUR|TIRER.",
        "ILS T'ONT VU!|GARDE LA BARRE|D'ALERTE BASSE.",
        "TIRE SUR LA CORDE|POUR FAIRE TOMBER|LA CHARGE SUR LES|GARDES.",
        "BRISE LES JARRES|AVEC L'\u00c9P\u00c9E.|CERTAINES|SOIGNENT.",
        "APPUIE SUR 8 POUR|ESQUIVER LES|COUPS.",
        "SAUTE VERS UNE|CORNICHE ET|APPUIE SUR 2 POUR|GRIMPER.",
        "MAINTIENS FEU|AVEC L'ARC POUR|UN TIR PUISSANT.",
        "SAUTE SUR LA|CORDE POUR LA|SAISIR. 4 ET 6|POUR AVANCER.",
        "VOICI UN POINT DE|CONTR\u00d4LE. TA|PARTIE EST|SAUVEGARD\u00c9E.",
        "UNE LONGUE CHUTE|FAIT MAL. REGARDE|AVANT DE SAUTER.",
        "APPUIE SUR 9 POUR|LANCER LE GRAPPIN|ET TE BALANCER.",
        "LE CAMP EST|PROCHE. PERSONNE|NE DOIT ME VOIR.",
        "JE T'AI TROUV\u00c9E!|VIENS, IL FAUT|PARTIR.",
        "ATTENDS! DES|SOLDATS ARRIVENT.",
        "RESTE DERRI\u00c8RE|MOI.",
        "LES VOIL\u00c0!",
        "QUI OSE ENTRER|DANS MA PRISON?",
        "UN GUERRIER SEUL,|SEIGNEUR.",
        "ALORS ARR\u00caTE-LE.|NE ME D\u00c9\u00c7OIS PAS.",
        "\u00c0 VOS ORDRES.",
        "MERCI DE M'AVOIR|LIB\u00c9R\u00c9E.",
        "O\u00d9 EST LE TYRAN|MAINTENANT?",
        "AU-DEL\u00c0 DES|FALAISES. JE VAIS|TE MONTRER LA|ROUTE.",
        "ALORS ALLONS-Y.",
        "LE SOLEIL SE|COUCHE SUR LES|DUNES.",
        "LA FORTERESSE EST|PRISE, MAIS LE|TYRAN FUIT DANS|LES DUNES.",
        "BOIS LES FLASQUES|POUR TE SOIGNER.",
        "L'OR DONNE DES|POINTS EN FIN DE|NIVEAU.",
        "ATTENTION AUX|BLOCS QUI TOMBENT.",
        "MARCHE SUR UNE|DALLE POUR OUVRIR|UNE PORTE.",
        "FRAPPE LE NID|POUR ARR\u00caTER LES|SERPENTS.",
        "ATTENTION AUX|LAMES. ATTENDS LE|BON MOMENT.",
        "TU AS TROUV\u00c9 UN|OBJET. GARDE-LE|SUR TOI.",
    };

    /**
     * Entries follow TEXT_EN's index order. Because textBlock writes each line with writeUTF,
     * accented characters here take two bytes each in /dt. This is unlike /m, where ISO-8859-1
     * gives one byte per character.
     */
    static final String[] TEXT_IT = {
        "SEI VENUTO,|FINALMENTE. MI|TENGONO QUI IN|CATENE.",
        "TI PORTER\u00d2 FUORI|DI QUI.",
        "ATTENTO. IL LORO|CAMPIONE SORVEGLIA|QUESTA SALA.",
        "CHE VENGA PURE.",
        "LA VEGGENTE \u00c8|LIBERA. SA DOVE|SI NASCONDE IL|TIRANNO. LA VIA|PASSA PER LE ALTE|SCOGLIERE.",
        "ALT, STRANIERO!|NESSUNO PASSA|QUESTA PORTA|SENZA IL SIGILLO.",
        "HAI IL SIGILLO.|BENE, APRIR\u00d2 LA|PORTA.",
        "ECCOLO.|STAVOLTA NON DEVE|SFUGGIRMI.",
        "PRENDIMI SE CI|RIESCI! LA SABBIA|TI SEPPELLIR\u00c0.",
        "PREMI 0 PER|CAMBIARE TRA|SPADA E ARCO.",
        "TANTO TEMPO FA UN|TIRANNO CRUDELE|DOMINAVA IL|DESERTO.|IL SUO ESERCITO|\u00c8 ACCAMPATO|ALL'OASI E PRENDE|TUTTO.",
        "UN GUERRIERO|PARTE DA SOLO PER|SPEZZARE IL SUO|POTERE.",
        "HAI COMBATTUTO|BENE, MA SEI|ARRIVATO TARDI.|LA VEGGENTE ORA|\u00c8 MIA.",
        "NON ARRENDERTI!|MI PORTANO ALLA|PRIGIONE DI|ROCCIA.",
        "NESSUNO ESCE VIVO|DALLA MIA|PRIGIONE. ADDIO!",
        "LE SCOGLIERE SI|ALZANO SOPRA IL|FIUME.",
        "SCALA CON CURA.|UN PASSO FALSO E|CADI.",
        "TI ASPETTER\u00d2|DALL'ALTRA|PARTE.",
        "LA PRIGIONE \u00c8|SCAVATA NELLA|ROCCIA. LE GUARDIE|SORVEGLIANO OGNI|PORTA.",
        "LA STRADA \u00c8|BUIA E LUNGA.",
        "MA IL GUERRIERO|NON SI FERMA.",
        "IL TIRANNO \u00c8|CADUTO. IL SUO|ESERCITO FUGGE.|LA PACE TORNA NEL|DESERTO.",
        "IL MIO COMPITO \u00c8|FINITO. ORA|POSSO RIPOSARE.",
        "ABBATTI LE|GUARDIE DI|NASCOSTO. NON|FAR RIEMPIRE LA|BARRA D'ALLARME.",
        "ATTRAVERSA LE|SCOGLIERE E TROVA|L'USCITA. ATTENTO|A DOVE METTI I|PIEDI.",
        "ENTRA NELLA|PRIGIONE E LIBERA|LA VEGGENTE.",
        "TROVA IL SIGILLO|E SUPERA LA|PORTA.",
        "PRENDI IL TIRANNO|PRIMA CHE SCADA IL|TEMPO.",
        "LA PORTA \u00c8|APERTA. TROVA LA|VIA PER LA|FORTEZZA.",
        "IL SUOLO TREMA.|QUALCOSA SI|MUOVE SOTTO.",
        "IL PRIMO CAMPO \u00c8|ALLE TUE SPALLE.|AVANTI!",
        "IL SECONDO CAMPO|\u00c8 LIBERO. NE|MANCA UNO.",
        "L'ULTIMO CAMPO \u00c8|CADUTO. ORA|TROVA LA VEGGENTE.",
        "RESTA NASCOSTO E|COLPISCI DA|LONTANO.",
        "TI HANNO VISTO!|LE GUARDIE TI|CIRCONDANO.",
        "LA PORTA \u00c8|CHIUSA. SOLO IL|GUARDIANO PU\u00d2|APRIRLA.",
        "UNA GUARDIA \u00c8|NEL MIRINO.|PREMI FUOCO PER|SPARARE.",
        "TI HANNO VISTO!|TIENI BASSA LA|BARRA D'ALLARME.",
        "SPARA ALLA CORDA|PER FAR CADERE IL|CARICO SULLE|GUARDIE.",
        "ROMPI LE GIARE|CON LA SPADA.|ALCUNE CURANO.",
        "PREMI 8 PER|SCHIVARE I COLPI.",
        "SALTA SU UNA|SPORGENZA E PREMI|2 PER SALIRE.",
        "TIENI PREMUTO|FUOCO CON L'ARCO|PER UN COLPO|POTENTE.",
        "SALTA SULLA CORDA|PER AFFERRARLA.|4 E 6 PER|MUOVERTI.",
        "QUESTO \u00c8 UN PUNTO|DI CONTROLLO. LA|PARTITA \u00c8 SALVATA.",
        "UNA LUNGA CADUTA|FA MALE. GUARDA|PRIMA DI SALTARE.",
        "PREMI 9 PER|LANCIARE IL|RAMPINO E|DONDOLARE.",
        "IL CAMPO \u00c8|VICINO. NESSUNO|DEVE VEDERMI.",
        "TI HO TROVATA!|VIENI, DOBBIAMO|ANDARE.",
        "ASPETTA!|ARRIVANO SOLDATI.",
        "STAMMI DIETRO.",
        "ECCOLI!",
        "CHI OSA ENTRARE|NELLA MIA|PRIGIONE?",
        "UN GUERRIERO|SOLO, SIGNORE.",
        "ALLORA FERMALO.|NON DELUDERMI.",
        "COME ORDINI.",
        "GRAZIE PER|AVERMI LIBERATA.",
        "DOV'\u00c8 IL TIRANNO|ADESSO?",
        "OLTRE LE|SCOGLIERE. TI|MOSTRER\u00d2 LA|STRADA.",
        "ALLORA ANDIAMO.",
        "IL SOLE TRAMONTA|SULLE DUNE.",
        "LA FORTEZZA \u00c8|PRESA, MA IL|TIRANNO FUGGE|TRA LE DUNE.",
        "BEVI DALLE|FIASCHE PER|CURARTI.",
        "L'ORO D\u00c0 PUNTI|BONUS A FINE|LIVELLO.",
        "ATTENTO AI|BLOCCHI CHE|CADONO.",
        "CALPESTA UNA|PIASTRA PER APRIRE|UNA PORTA.",
        "COLPISCI IL NIDO|PER FERMARE I|SERPENTI.",
        "ATTENTO ALLE|LAME. ASPETTA IL|MOMENTO GIUSTO.",
        "HAI TROVATO UN|OGGETTO. TIENILO|CON TE.",
    };

    /**
     * Entries follow TEXT_EN's index order. Like every other language array, it must contain
     * exactly TEXT_COUNT entries, or checkTexts reports the count and skips the per-text checks
     * for this language.
     */
    static final String[] TEXT_ES = {
        "POR FIN HAS|VENIDO, GUERRERO.|ME TIENEN AQU\u00cd|ENCADENADA.",
        "TE SACAR\u00c9 DE|AQU\u00cd.",
        "CUIDADO. SU|CAMPE\u00d3N VIGILA|ESTA SALA.",
        "QUE VENGA.",
        "LA VIDENTE EST\u00c1|LIBRE. SABE D\u00d3NDE|SE ESCONDE EL|TIRANO. EL CAMINO|CRUZA LOS ALTOS|ACANTILADOS.",
        "\u00a1ALTO, FORASTERO!|NADIE CRUZA ESTA|PUERTA SIN EL|SELLO.",
        "TIENES EL SELLO.|BIEN, ABRIR\u00c9 LA|PUERTA.",
        "AH\u00cd EST\u00c1.|ESTA VEZ NO DEBE|ESCAPAR.",
        "\u00a1ATR\u00c1PAME SI|PUEDES! LA ARENA|TE ENTERRAR\u00c1.",
        "PULSA 0 PARA|CAMBIAR ENTRE|ESPADA Y ARCO.",
        "HACE MUCHO, UN|TIRANO CRUEL|GOBERNABA EL|DESIERTO.|SU EJ\u00c9RCITO|ACAMPA JUNTO AL|OASIS Y LO TOMA|TODO.",
        "UN GUERRERO PARTE|SOLO PARA ROMPER|SU PODER.",
        "HAS LUCHADO BIEN,|PERO LLEGAS|TARDE.|LA VIDENTE AHORA|ES M\u00cdA.",
        "\u00a1NO TE RINDAS!|ME LLEVAN A LA|PRISI\u00d3N DE ROCA.",
        "NADIE SALE VIVO|DE MI PRISI\u00d3N.|\u00a1ADI\u00d3S!",
        "LOS ACANTILADOS|SE ALZAN SOBRE EL|R\u00cdO.",
        "TREPA CON|CUIDADO. UN PASO|EN FALSO Y CAES.",
        "TE ESPERAR\u00c9|AL OTRO|LADO.",
        "LA PRISI\u00d3N EST\u00c1|EXCAVADA EN LA|ROCA. LOS GUARDIAS|VIGILAN CADA|PUERTA.",
        "EL CAMINO ES|OSCURO Y LARGO.",
        "PERO EL GUERRERO|NO SE DETIENE.",
        "EL TIRANO HA|CA\u00cdDO. SU|EJ\u00c9RCITO HUYE.|LA PAZ VUELVE AL|DESIERTO.",
        "MI TAREA EST\u00c1|CUMPLIDA. POR FIN|PUEDO DESCANSAR.",
        "ABATE A LOS|GUARDIAS A|CUBIERTO. QUE NO|SE LLENE LA BARRA|DE ALERTA.",
        "CRUZA LOS|ACANTILADOS Y|BUSCA LA SALIDA.|MIRA D\u00d3NDE PISAS.",
        "ENTRA EN LA|PRISI\u00d3N Y LIBERA|A LA VIDENTE.",
        "BUSCA EL SELLO Y|CRUZA LA PUERTA.",
        "ATRAPA AL TIRANO|ANTES DE QUE SE|ACABE EL TIEMPO.",
        "LA PUERTA EST\u00c1|ABIERTA. BUSCA LA|ENTRADA A LA|FORTALEZA.",
        "EL SUELO TIEMBLA.|ALGO SE MUEVE|DEBAJO.",
        "EL PRIMER|CAMPAMENTO QUEDA|ATR\u00c1S. \u00a1ADELANTE!",
        "EL SEGUNDO|CAMPAMENTO EST\u00c1|LIBRE. QUEDA UNO.",
        "EL \u00daLTIMO|CAMPAMENTO HA|CA\u00cdDO. AHORA|BUSCA A LA|VIDENTE.",
        "MANTENTE OCULTO|Y ATACA DE LEJOS.",
        "\u00a1TE HAN VISTO!|LOS GUARDIAS TE|RODEAN.",
        "LA PUERTA EST\u00c1|CERRADA. SOLO EL|GUARDI\u00c1N PUEDE|ABRIRLA.",
        "HAY UN GUARDIA EN|TU MIRA. PULSA|FUEGO PARA|DISPARAR.",
        "\u00a1TE HAN VISTO!|MANT\u00c9N BAJA LA|BARRA DE ALERTA.",
        "DISPARA A LA|CUERDA PARA QUE LA|CARGA CAIGA SOBRE|LOS GUARDIAS.",
        "ROMPE LAS VASIJAS|CON LA ESPADA.|ALGUNAS CURAN.",
        "PULSA 8 PARA|ESQUIVAR GOLPES.",
        "SALTA A UNA|CORNISA Y PULSA 2|PARA SUBIR.",
        "MANT\u00c9N FUEGO CON|EL ARCO PARA UN|DISPARO FUERTE.",
        "SALTA A LA CUERDA|PARA AGARRARLA.|4 Y 6 PARA|MOVERTE.",
        "ESTO ES UN PUNTO|DE CONTROL. LA|PARTIDA EST\u00c1|GUARDADA.",
        "UNA CA\u00cdDA LARGA|HACE DA\u00d1O. MIRA|ANTES DE SALTAR.",
        "PULSA 9 PARA|LANZAR EL GANCHO|Y BALANCEARTE.",
        "EL CAMPAMENTO|EST\u00c1 CERCA. NADIE|DEBE VERME.",
        "\u00a1TE ENCONTR\u00c9!|VEN, DEBEMOS|IRNOS.",
        "\u00a1ESPERA! VIENEN|SOLDADOS.",
        "QU\u00c9DATE DETR\u00c1S|DE M\u00cd.",
        "\u00a1AH\u00cd VIENEN!",
        "\u00bfQUI\u00c9N SE ATREVE|A ENTRAR EN MI|PRISI\u00d3N?",
        "UN GUERRERO|SOLO, SE\u00d1OR.",
        "ENTONCES|DETENLO. NO ME|FALLES.",
        "COMO ORDEN\u00c9IS.",
        "GRACIAS POR|LIBERARME.",
        "\u00bfD\u00d3NDE EST\u00c1 EL|TIRANO AHORA?",
        "TRAS LOS|ACANTILADOS. TE|MOSTRAR\u00c9 EL|CAMINO.",
        "ENTONCES VAMOS.",
        "EL SOL SE PONE|SOBRE LAS DUNAS.",
        "LA FORTALEZA HA|CA\u00cdDO, PERO EL|TIRANO HUYE A|LAS DUNAS.",
        "BEBE DE LOS|FRASCOS PARA|CURARTE.",
        "EL ORO DA PUNTOS|EXTRA AL FINAL|DEL NIVEL.",
        "CUIDADO CON LOS|BLOQUES QUE CAEN.",
        "PISA UNA PLACA|PARA ABRIR UNA|PUERTA.",
        "GOLPEA EL NIDO|PARA DETENER A|LAS SERPIENTES.",
        "CUIDADO CON LAS|CUCHILLAS. ESPERA|EL MOMENTO.",
        "HAS ENCONTRADO UN|OBJETO. LL\u00c9VALO|CONTIGO.",
    };

    // ---------------------------------------------------------------- checks and output

    static final String[][] ALL_MENUS = {MENU_EN, MENU_DE, MENU_FR, MENU_IT, MENU_ES};
    /**
     * Position in this array is the language index l in main and the block order in each file. It
     * must stay aligned with ALL_MENUS, LANG and RESULT_DIGITS.
     */
    static final String[][] ALL_TEXTS = {TEXT_EN, TEXT_DE, TEXT_FR, TEXT_IT, TEXT_ES};
    /**
     * Used only to label error messages and to set the language count in main. LANG.length sizes
     * the block arrays and the loop, so adding a language here also needs a row in ALL_MENUS,
     * ALL_TEXTS and RESULT_DIGITS.
     */
    static final String[] LANG = {"English", "German", "French", "Italian", "Spanish"};

    /**
     * Results screen (menu 14): for each language, the digits the value after each label row
     * 1..n can reach (0 = a label-only line). drawBonusStats draws label + value from x 16.
     */
    static final int[][] RESULT_DIGITS = {
        {3, 3, 3, 2, 5, 3, 3, 5, 6},
        {3, 3, 0, 3, 2, 5, 3, 3, 5, 0, 6},
        {3, 3, 3, 2, 5, 3, 3, 5, 6},
        {3, 3, 3, 2, 0, 5, 3, 0, 3, 0, 5, 0, 6},
        {3, 3, 3, 2, 0, 5, 3, 3, 0, 5, 0, 6},
    };

    /**
     * Together with A to Z, 0 to 9 and ACCENTS, these characters form the set hasGlyph accepts.
     * Space is handled separately in glyphs. The separator '|' is absent, but split removes it
     * before any check.
     */
    static final String PUNCT = "!'(),-./:;?@";
    /**
     * Accented characters accepted by hasGlyph, written as escapes. Every entry is below U+0100,
     * so menuBlock's ISO-8859-1 encoding maps each to a single byte.
     */
    static final String ACCENTS = "\u00a1\u00bf\u00c0\u00c1\u00c2\u00c4\u00c7\u00c8\u00c9\u00ca\u00cc\u00cd"
            + "\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00df";

    /**
     * Shared across every check and join. main reads it once, after both files are assembled, to
     * decide whether anything is written.
     */
    static int errors;

    /**
     * Reports a problem without throwing, so checking continues and one run shows every error in
     * the tables.
     */
    static void fail(String msg) {
        System.err.println("ERROR: " + msg);
        errors++;
    }

    /**
     * A character passes if it is an upper-case letter, a digit, or appears in PUNCT or ACCENTS.
     * Lower-case letters therefore fail. A stray 'e' in a table would be reported by glyphs.
     */
    static boolean hasGlyph(char c) {
        // indexOf returns -1 for a missing character, so the two membership tests are true only
        // when the character appears in the set string.
        return (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || PUNCT.indexOf(c) >= 0
                || ACCENTS.indexOf(c) >= 0;
    }

    /** Number of glyphs a string puts in the fill queue (space draws nothing). */
    static int glyphs(String s) {
        // Counts non-space characters and validates them in the same pass. Several callers ignore
        // the count and use the call only for its fail side effect.
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Spaces are skipped before validation, so they are neither reported nor counted.
            // "KILLS: " counts 6 glyphs, not 7.
            if (c == ' ') {
                continue;
            }
            // An unsupported character is reported but still counted by the n++ below, so the
            // budget sums in checkMenus stay an upper bound.
            if (!hasGlyph(c)) {
                fail("no glyph for '" + c + "' in \"" + s + "\"");
            }
            n++;
        }
        // Example: "LEVEL 1" gives 6, and an empty entry gives 0.
        return n;
    }

    /**
     * The -1 limit keeps trailing empty strings. "NEXT|" splits to two entries, "NEXT" and an
     * empty one, and an unused screen "" becomes one empty entry, not zero entries. The exact
     * counts in checkMenus rely on this.
     */
    static String[] split(String s) {
        return s.split("\\|", -1);
    }

    /**
     * Validates one language's split menu table. It checks the screen count, exact entry counts
     * for fixed-layout screens, minimum counts for the rest, and glyph support and width for every
     * entry. It also checks the results-screen width with values, and a per-frame glyph budget for
     * each screen. Each failure goes through fail, so several can be reported for one language.
     */
    static void checkMenus(int lang, String[][] m) {
        String where = LANG[lang] + " menu ";
        // Returns early on a wrong screen count because the checks below index fixed screens up to
        // m[27], which could throw for a short array.
        if (m.length != SCREENS) {
            fail(where + "has " + m.length + " screens, expected " + SCREENS);
            return;
        }
        // -1 marks a screen with no exact entry count; only the screens assigned below must match.
        int[] exact = new int[SCREENS];
        java.util.Arrays.fill(exact, -1);
        exact[0] = 6;   // main menu entries 0..5
        exact[1] = 9;   // levels 0..8 (maxLevelReached is at most 8)
        exact[7] = 3;   // sound, reset scores, volume
        exact[17] = 6;  // pause: resume, sound, volume, main menu, save, objective
        exact[22] = 4;  // sound on, sound off, volume, sound is off
        exact[24] = 2;  // new game, load game
        exact[27] = 5;  // soft-key labels 0..4
        // One title, one row per RESULT_DIGITS value, then two more entries. For English that is 1
        // + 9 + 2 = 12: "LEVEL COMPLETE", nine label rows, "NEXT" and the empty entry that split
        // keeps after the final '|'.
        exact[14] = RESULT_DIGITS[lang].length + 1 + 2;
        // Checks every screen, including the unused ones. Each unused screen holds a single empty
        // entry, which passes the glyph and width checks.
        for (int s = 0; s < SCREENS; s++) {
            String[] e = m[s];
            if (exact[s] >= 0 && e.length != exact[s]) {
                fail(where + s + " has " + e.length + " entries, expected " + exact[s]);
            }
            for (String t : e) {
                glyphs(t);
                // Applies to every entry on every screen, including titles. A longer label has to
                // be split over two entries, as the German and other results screens do.
                if (t.length() > MENU_MAX) {
                    fail(where + s + " entry \"" + t + "\" longer than " + MENU_MAX);
                }
                // menuBlock writes each length with out.write, which keeps only the low 8 bits. A
                // length above 255 would be stored wrongly, so it is flagged here even though
                // MENU_MAX already rejects it.
                if (t.length() > 255) {
                    fail(where + s + " entry too long for a u8 length");
                }
            }
        }
        // Each pair is {screen, minimum entries}. These screens may gain entries from split labels
        // in some languages, so only a lower bound is enforced.
        int[][] atLeast = {{2, 3}, {8, 3}, {11, 3}, {12, 3}, {13, 3}, {15, 1}, {16, 3}, {18, 3},
            {19, 1}, {20, 1}, {21, 2}, {23, 1}, {25, 2}, {26, 1}};
        for (int[] a : atLeast) {
            if (m[a[0]].length < a[1]) {
                fail(where + a[0] + " needs at least " + a[1] + " entries");
            }
        }
        // The load screen (19) and save screen (23) must list the same number of slots. Every
        // language currently has three on each.
        if (m[19].length != m[23].length) {
            fail(where + "load list (19) and save list (23) differ in slot count");
        }
        // Scrolled pages: entry 1 is never on screen (first row y 26 < 30), keep it empty.
        for (int s : new int[] {2, 8}) {
            // Screens 2 and 8 both start with a title, then an empty entry (index 1). A non-empty
            // text there would be written but never shown.
            if (m[s][1].length() != 0) {
                fail(where + s + " entry 1 is never drawn; leave it empty");
            }
        }
        // Results screen: label + value must fit in 176 px from x 16 (9 px per glyph).
        int[] d = RESULT_DIGITS[lang];
        // r runs from 1 because entry 0 is the title. d[r - 1] is the digit count of the value
        // drawn after label row r.
        for (int r = 1; r <= d.length; r++) {
            // 17 characters starting at x 16 at 9 px each reach 16 + 17 * 9 = 169 px, inside 176;
            // an 18th would reach 178. Example: English row 7 "LEVEL BONUS: " is 13 characters
            // plus 3 digits, giving 16.
            if (m[14][r].length() + d[r - 1] > 17) {
                fail(where + "14 row " + r + " \"" + m[14][r] + "\" too wide with its value");
            }
        }
        // Fill queue holds 250 glyphs per frame.
        int keys = Math.max(glyphs(m[27][0]) + glyphs(m[27][1]), glyphs(m[27][0]) + glyphs(m[27][4]));
        // keys is added to every screen's count. For English it is max(6 + 4, 6 + 6) = 12, taking
        // the wider of the two soft-key label pairs.
        for (int s = 0; s < SCREENS; s++) {
            int n = keys;
            // Scrolling screens are budgeted by their title plus the costliest window of visible
            // rows, not by all rows at once.
            if (s == 2 || s == 8) {
                int rows = m[s].length, best = 0;
                // Each window covers rows top + 2 to top + 12, eleven rows, and top runs from 0 to
                // rows - 13. The English help page has 18 rows, so top takes 0 to 5, and the last
                // window ends at row 17, its final entry. The 11-row English about page gives
                // max(0, -2) = 0, so only top 0 is tried.
                for (int top = 0; top <= Math.max(0, rows - 13); top++) {
                    int w = 0;
                    for (int r = top + 2; r <= top + 12 && r < rows; r++) {
                        w += glyphs(m[s][r]);
                    }
                    best = Math.max(best, w);
                }
                // Adds the title's glyphs, the widest window and two more glyphs to the soft-key
                // cost.
                n += glyphs(m[s][0]) + best + 2;
            } else if (s == 14) {
                // Starts at r 0 so the title is counted without a value. Each label row adds its
                // RESULT_DIGITS width, and label-only rows add 0.
                for (int r = 0; r <= d.length; r++) {
                    n += glyphs(m[s][r]) + (r == 0 ? 0 : d[r - 1]);
                }
            } else {
                for (String t : m[s]) {
                    n += glyphs(t);
                }
            }
            // The limit is 230 rather than the queue size of 250, leaving 20 glyphs of headroom.
            if (n > 230) {
                fail(where + s + " may draw " + n + " glyphs in one frame (queue holds 250)");
            }
        }
    }

    /**
     * Validates one language's split dialogue texts. It checks the text count, the line count and
     * width of every text, the line limits for objective and single-page texts, and the three-line
     * minimum for texts ending a story sequence.
     */
    static void checkTexts(int lang, String[][] t) {
        String where = LANG[lang] + " text ";
        // Returns early because the later loops index fixed texts such as 28 and 61, which a short
        // array would not have.
        if (t.length != TEXT_COUNT) {
            fail(where + "count " + t.length + ", expected " + TEXT_COUNT);
            return;
        }
        for (int i = 0; i < TEXT_COUNT; i++) {
            // textBlock writes lineCount as a signed byte, so 1 to 127 lines are representable. An
            // empty text would give the reader nothing to show, so it is rejected.
            if (t[i].length == 0 || t[i].length > 127) {
                fail(where + i + " has " + t[i].length + " lines");
            }
            // Every line must have glyphs and be at most LINE_MAX characters. Unlike menus there
            // is no u8 limit here, because writeUTF stores a two-byte length.
            for (String line : t[i]) {
                glyphs(line);
                if (line.length() > LINE_MAX) {
                    fail(where + i + " line \"" + line + "\" longer than " + LINE_MAX);
                }
            }
        }
        // Texts 23 to 28 must each fit the six-line objective page; currently each has at most
        // five lines.
        for (int i = 23; i <= 28; i++) {   // objective page: 6 lines, no paging
            if (t[i].length > 6) {
                fail(where + i + " (objective page) has more than 6 lines");
            }
        }
        // These texts are shown all at once, so up to eight lines are allowed, more than the
        // 3-line story page.
        for (int i : new int[] {4, 11, 18}) {   // all lines on one page
            if (t[i].length > 8) {
                fail(where + i + " (single page) has more than 8 lines");
            }
        }
        // Last block of a 3-line story sequence: skipping sets the line to length - 3.
        for (int i : new int[] {14, 17, 22, 61}) {
            // With fewer than 3 lines, skipping would set the line to length - 3, which is
            // negative. A 2-line text would give -1.
            if (t[i].length < 3) {
                fail(where + i + " needs at least 3 lines");
            }
        }
    }

    /**
     * Builds one output file. First comes one big-endian s16 per block giving that block's start,
     * counted from the first byte after the offset table. Then come the blocks back to back.
     * Example: block sizes 900, 880 and so on give offsets 0, 900, 1780.
     */
    static byte[] join(byte[][] blocks, String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        int offset = 0;
        for (byte[] b : blocks) {
            // Checked before writeShort, which would otherwise silently keep only the low 16 bits.
            // The failure reaches main's error count, so the broken file is never written.
            if (offset > Short.MAX_VALUE) {
                fail(name + ": language offset " + offset + " does not fit a signed short");
            }
            // Writes the running total, then advances it by this block's length. The offset
            // written for block k is the sum of the lengths of blocks 0 to k-1.
            dos.writeShort(offset);
            offset += b.length;
        }
        // Blocks are appended in the same order as their offsets, so offset k points at block k.
        for (byte[] b : blocks) {
            dos.write(b);
        }
        dos.flush();
        return out.toByteArray();
    }

    /**
     * Serialises one language's menus as u8 screenCount, then per screen u8 entryCount, then per
     * entry u8 length followed by the raw bytes. There are no terminators, so the reader depends
     * on these counts.
     */
    static byte[] menuBlock(String[][] m) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(int) stores only the low byte. 28 screens fits, and each
        // entry's length fits because checkMenus limits entries to MENU_MAX characters.
        out.write(m.length);
        for (String[] screen : m) {
            out.write(screen.length);
            for (String entry : screen) {
                // ISO-8859-1 gives exactly one byte per character for every character hasGlyph
                // accepts, so b.length equals entry.length(). The width checks in checkMenus
                // therefore also hold for the stored lengths.
                byte[] b = entry.getBytes("ISO-8859-1");
                // An empty entry is written as a single zero length byte with no data following.
                out.write(b.length);
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    /**
     * Serialises one language's texts as s8 textCount, then per text s8 lineCount, then each line
     * in writeUTF form.
     */
    static byte[] textBlock(String[][] t) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        // writeByte keeps the low 8 bits. TEXT_COUNT 69 and line counts of at most 127 (checked in
        // checkTexts) stay positive when read back as signed bytes.
        dos.writeByte(t.length);
        for (String[] lines : t) {
            dos.writeByte(lines.length);
            for (String line : lines) {
                // writeUTF writes a two-byte big-endian length, then modified UTF-8. ASCII takes
                // one byte per character and the accented letters two, so a line's byte size can
                // exceed its character count.
                dos.writeUTF(line);
            }
        }
        dos.flush();
        return out.toByteArray();
    }

    /**
     * Turns each '|'-joined row into its entries with split. The result's outer index is the
     * screen or text number.
     */
    static String[][] table(String[] rows) {
        String[][] r = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            r[i] = split(rows[i]);
        }
        return r;
    }

    /**
     * Runs in four phases: split, check and encode each language; join the blocks into the two
     * files; stop with exit status 1 if any check failed; otherwise write both files. Paths are
     * relative, so running from another directory writes elsewhere.
     */
    public static void main(String[] args) throws IOException {
        byte[][] m = new byte[LANG.length][];
        byte[][] dt = new byte[LANG.length][];
        // The checks run before encoding, but encoding happens even after a failure. Nothing from
        // a failed run reaches disk, because the write waits for the error test below.
        for (int l = 0; l < LANG.length; l++) {
            String[][] menus = table(ALL_MENUS[l]);
            String[][] texts = table(ALL_TEXTS[l]);
            checkMenus(l, menus);
            checkTexts(l, texts);
            m[l] = menuBlock(menus);
            dt[l] = textBlock(texts);
        }
        // join can still add errors for offsets that overflow a short, so the error count is read
        // only after both files are assembled.
        byte[] mFile = join(m, "/m");
        byte[] dtFile = join(dt, "/dt");
        // On any error neither file is written, so the resources on disk are either both replaced
        // or both left unchanged.
        if (errors > 0) {
            System.err.println(errors + " error(s); nothing written");
            System.exit(1);
        }
        // Resolved against the working directory, which is why the class comment says to run from
        // the repository root.
        File dir = new File("src/main/resources");
        // Creates any missing parent directories. Its result is not checked, so a failure here
        // surfaces as an IOException when the file is opened below.
        dir.mkdirs();
        // try-with-resources closes the stream even if write throws. An existing file is
        // overwritten, not appended to.
        try (FileOutputStream f = new FileOutputStream(new File(dir, "m"))) {
            f.write(mFile);
        }
        try (FileOutputStream f = new FileOutputStream(new File(dir, "dt"))) {
            f.write(dtFile);
        }
        // Reports both paths and byte sizes. Each size is 10 bytes for the five offsets plus the
        // five language blocks.
        System.out.println("wrote " + new File(dir, "m") + " (" + mFile.length + " bytes) and "
                + new File(dir, "dt") + " (" + dtFile.length + " bytes) for " + LANG.length + " languages");
    }
}
