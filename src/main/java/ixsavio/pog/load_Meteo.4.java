package ixsavio.pog;

import android.content.AsyncTaskLoader;

/**
 * Сервис метеоданных METAR
 */
public class load_Meteo extends AsyncTaskLoader<String> {

    //расшифровка погодных явлений
    private String weather(String weatheraw) {
        // Each check below is independent rather than an else-if chain, so every matching code
        // adds its own phrase. The result is the concatenation of all matches, possibly several
        // phrases for one report.
        String weather = "";
        // Every pattern is wrapped in single spaces, so only a whole space-delimited token
        // matches. A code at the very start or end of weatheraw is missed unless the caller pads
        // the string with spaces. Fragments inside longer groups, such as RA inside TSRA, are also
        // not matched.
        if (weatheraw.contains(" NSW ")) {
            weather = weather + "Ожидается прекращение ОЯП. "; // если в поле Weather есть слово NSW, которое сигнализирует о окончании явлений
        }
        // Phrases are appended with a trailing ". ", so a non-empty result always ends with a
        // space. Callers that display or join it get that trailing space.
        if (weatheraw.contains(" FLASHES ")) {
            weather = weather + "Зарница. "; // если в поле Weather есть слово FLASHES, которое сигнализирует о зарнице
        }
        if (weatheraw.contains(" UP ")) {
            weather = weather + "Осадки, тип не определен. "; // если в поле Weather есть слово UP, неясно, какие осадки
        }
        // The leading space in " -UP " means a plain " UP " check never fires on "-UP", and vice
        // versa. Light, plain and heavy forms are therefore mutually exclusive per token, because
        // the sign is part of the token.
        if (weatheraw.contains(" -UP ")) {
            weather = weather + "Слабые осадки, тип не определен. "; // если в поле Weather есть слово -UP, слабые осадки
        }
        if (weatheraw.contains(" +UP ")) {
            weather = weather + "Сильные осадки, тип не определен. "; // если в поле Weather есть слово +UP, сильные осадки
        }
        // TSUP is a separate whole token, so it does not also trigger the UP check above. A report
        // with both tokens gets both phrases.
        if (weatheraw.contains(" TSUP ")) {
            weather = weather + "Гроза, тип осадков не определен. "; // если в поле Weather есть слово TSUP, гроза
        }
        if (weatheraw.contains(" -TSUP ")) {
            weather = weather + "Слабая гроза, тип осадков не определен. ";// если в поле Weather есть слово -TSUP, слабая гроза
        }
        if (weatheraw.contains(" +TSUP ")) {
            weather = weather + "Сильная гроза тип осадков не определен. ";// если в поле Weather есть слово +TSUP, сильная гроза
        }
        if (weatheraw.contains(" SHUP ")) {
            weather = weather + "Ливень, тип осадков не определен. "; // если в поле Weather есть слово SHUP, ливень
        }
        if (weatheraw.contains(" -SHUP ")) {
            weather = weather + "Слабый ливень, тип осадков не определен. "; // если в поле Weather есть слово -SHUP, слабый ливень
        }
        if (weatheraw.contains(" +SHUP ")) {
            weather = weather + "Сильный ливень, тип осадков не определен. "; // если в поле Weather есть слово +SHUP, сильный ливень
        }
        if (weatheraw.contains(" FZUP ")) {
            weather = weather + "Переохлажденные осадки, тип не определен. "; // если в поле Weather есть слово FZUP, переохлажденные осадки
        }
        if (weatheraw.contains(" -FZUP ")) {
            weather = weather + "Слабые переохлажденные осадки, тип не определен. "; // если в поле Weather есть слово -FZUP, слабые переохлажденные осадки
        }
        if (weatheraw.contains(" +FZUP ")) {
            weather = weather + "Сильные переохлажденные осадки, тип не определен. "; // если в поле Weather есть слово +FZUP, сильные переохлажденные осадки
        }


        // Precipitation and obscuration checks follow the unknown-precipitation block. Adding a
        // new code anywhere only affects where its phrase lands in the output.
        if (weatheraw.contains(" PY ")) {
            weather = weather + "Водяная пыль. "; //если в поле Weather есть слово PY, водяная пыль
        }
        if (weatheraw.contains(" -PY ")) {
            weather = weather + "Слабая водяная пыль. "; //если в поле Weather есть слово -PY, слабая водяная пыль
        }
        if (weatheraw.contains(" +PY ")) {
            weather = weather + "Сильная водяная пыль. "; //если в поле Weather есть слово +PY, сильная водяная пыль
        }
        if (weatheraw.contains(" DZ ")) {
            weather = weather + "Морось. "; //если в поле Weather есть слово DZ, морось
        }
        if (weatheraw.contains(" -DZ ")) {
            weather = weather + "Слабая морось. "; //если в поле Weather есть слово -DZ, слабая морось
        }
        if (weatheraw.contains(" +DZ ")) {
            weather = weather + "Сильная морось. "; //если в поле Weather есть слово +DZ, сильная морось
        }
        if (weatheraw.contains(" RA ")) {
            weather = weather + "Дождь. "; //если в поле Weather есть слово RA, дождь
        }
        if (weatheraw.contains(" -RA ")) {
            weather = weather + "Слабый дождь. "; //если в поле Weather есть слово -RA, слабый дождь
        }
        if (weatheraw.contains(" +RA ")) {
            weather = weather + "Сильный дождь. "; //если в поле Weather есть слово +RA, сильный дождь
        }
        // Combined groups like RADZ are matched as a single token. They do not add the separate
        // "RA" or "DZ" phrases, because those need their own space-delimited token.
        if (weatheraw.contains(" RADZ ")) {
            weather = weather + "Дождь, морось. "; //если в поле Weather есть слово RADZ, дождь, морось
        }
        if (weatheraw.contains(" -RADZ ")) {
            weather = weather + "Слабый дождь, морось. "; //если в поле Weather есть слово -RADZ, слабый дождь, морось
        }

        if (weatheraw.contains(" +RADZ ")) {
            weather = weather + "Сильный дождь, морось. "; //если в поле Weather есть слово +RADZ, сильный дождь, морось
        }
        if (weatheraw.contains(" DZRA ")) {
            weather = weather + "Морось, дождь. "; //если в поле Weather есть слово DZRA, морось, дождь
        }
        if (weatheraw.contains(" -DZRA ")) {
            weather = weather + "Слабая морось, дождь. "; //если в поле Weather есть слово -DZRA, слабая морось, дождь
        }
        if (weatheraw.contains(" +DZRA ")) {
            weather = weather + "Сильная морось, дождь. "; //если в поле Weather есть слово +DZRA, сильная морось, дождь
        }
        if (weatheraw.contains(" SN ")) {
            weather = weather + "Снег. "; //если в поле Weather есть слово SN, снег
        }
        if (weatheraw.contains(" -SN ")) {
            weather = weather + "Слабый снег. "; //если в поле Weather есть слово -SN, слабый снег
        }
        if (weatheraw.contains(" +SN ")) {
            weather = weather + "Сильный снег. "; //если в поле Weather есть слово +SN, сильный снег
        }
        if (weatheraw.contains(" RASN ")) {
            weather = weather + "Дождь со снегом. "; //если в поле Weather есть слово RASN, дождь со снегом
        }
        if (weatheraw.contains(" -RASN ")) {
            weather = weather + "Слабый дождь со снегом. "; //если в поле Weather есть слово -RASN, слабый дождь со снегом
        }
        if (weatheraw.contains(" +RASN ")) {
            weather = weather + "Сильный дождь со снегом. "; //если в поле Weather есть слово +RASN, сильный дождь со снегом
        }
        if (weatheraw.contains(" RASG ")) {
            weather = weather + "Дождь со снежными зернами. "; //если в поле Weather есть слово RASG, дождь со снежными зернами
        }
        if (weatheraw.contains(" -RASG ")) {
            weather = weather + "Слабый дождь со снежными зернами. "; //если в поле Weather есть слово -RASG, слабый дождь со снежными зернами
        }
        if (weatheraw.contains(" +RASG ")) {
            weather = weather + "Сильный дождь со снежными зернами. "; //если в поле Weather есть слово +RASG, сильный дождь со снежными зернами
        }
        if (weatheraw.contains(" SNRA ")) {
            weather = weather + "Снег с дождем. "; //если в поле Weather есть слово SNRA, снег с дождем
        }
        if (weatheraw.contains(" -SNRA ")) {
            weather = weather + "Слабый снег с дождем. "; //если в поле Weather есть слово -SNRA, слабый снег с дождем
        }
        if (weatheraw.contains(" +SNRA ")) {
            weather = weather + "Сильный снег с дождем. "; //если в поле Weather есть слово +SNRA, сильный снег с дождем
        }
        if (weatheraw.contains(" SG ")) {
            weather = weather + "Снежные зерна. "; //если в поле Weather есть слово SG, снежные зерна
        }
        if (weatheraw.contains(" -SG ")) {
            weather = weather + "Небольшие снежные зерна. "; //если в поле Weather есть слово -SG, небольшие снежные зерна
        }
        if (weatheraw.contains(" +SG ")) {
            weather = weather + " Большие снежные зерна. "; //если в поле Weather есть слово +SG, большие снежные зерна
        }
        // PE and PL produce identical text. A report carrying both tokens yields the same phrase
        // twice.
        if (weatheraw.contains(" PE ")) {
            weather = weather + "Ледяной дождь. "; //если в поле Weather есть слово PE, ледяной дождь
        }
        if (weatheraw.contains(" -PE ")) {
            weather = weather + "Слабый ледяной дождь. "; // если в поле Weather есть слово -PE, слабый ледяной дождь
        }
        if (weatheraw.contains(" +PE ")) {
            weather = weather + "Сильный ледяной дождь. "; //если в поле Weather есть слово +PE, сильный ледяной дождь
        }
        if (weatheraw.contains(" PL ")) {
            weather = weather + "Ледяной дождь. "; //если в поле Weather есть слово PL, ледяной дождь
        }
        if (weatheraw.contains(" -PL ")) {
            weather = weather + "Слабый ледяной дождь. "; //если в поле Weather есть слово -PL, слабый ледяной дождь
        }
        if (weatheraw.contains(" +PL ")) {
            weather = weather + "Сильный ледяной дождь. "; // если в поле Weather есть слово +PL, сильный ледяной дождь
        }
        // RAPL reuses the same wording as PE and PL, so it is indistinguishable from them in the
        // output.
        if (weatheraw.contains(" RAPL ")) {
            weather = weather + "Ледяной дождь. "; //если в поле Weather есть слово RAPL, ледяной дождь
        }
        if (weatheraw.contains(" -RAPL ")) {
            weather = weather + "Слабый ледяной дождь. "; //если в поле Weather есть слово -RAPL, слабый ледяной дождь
        }
        if (weatheraw.contains(" +RAPL ")) {
            weather = weather + "Сильный ледяной дождь. "; //если в поле Weather есть слово +RAPL, сильный ледяной дождь
        }
        // IC, GS, SA, SQ, FC and BCFG have no intensity variants here. A "-" or "+" prefixed form
        // of these codes produces nothing.
        if (weatheraw.contains(" IC ")) {
            weather = weather + "Ледяные иглы. "; //если в поле Weather есть слово IC, ледяные иглы
        }
        if (weatheraw.contains(" GR ")) {
            weather = weather + "Град. "; //если в поле Weather есть слово GR, град
        }
        if (weatheraw.contains(" -GR ")) {
            weather = weather + "Слабый град. "; //если в поле Weather есть слово -GR, слабый град
        }
        if (weatheraw.contains(" +GR ")) {
            weather = weather + "Сильный град. "; //если в поле Weather есть слово +GR, сильный град
        }
        if (weatheraw.contains(" GS ")) {
            weather = weather + "Ледяная/снежная крупа. "; //если в поле Weather есть слово GS, ледяная/снежная крупа
        }
        if (weatheraw.contains(" FG ")) {
            weather = weather + "Туман. "; //если в поле Weather есть слово FG, туман
        }
        if (weatheraw.contains(" -FG ")) {
            weather = weather + "Слабый туман. "; //если в поле Weather есть слово -FG, слабый туман
        }
        if (weatheraw.contains(" +FG ")) {
            weather = weather + "Сильный туман. "; //если в поле Weather есть слово +FG, сильный туман
        }
        if (weatheraw.contains(" MIFG ")) {
            weather = weather + "Приземный туман. "; //если в поле Weather есть слово MIFG, приземный туман
        }
        if (weatheraw.contains(" -MIFG ")) {
            weather = weather + "Слабый приземный туман. "; // если в поле Weather есть слово -MIFG, слабый приземный туман
        }
        if (weatheraw.contains(" +MIFG ")) {
            weather = weather + "Сильный приземный туман. "; // если в поле Weather есть слово +MIFG, сильный приземный туман
        }
        // VC-prefixed codes are separate tokens from their base code. "VCFG" adds only the
        // near-runway phrase, not the plain fog phrase.
        if (weatheraw.contains(" VCFG ")) {
            weather = weather + "Туман вблизи ВПП. "; //если в поле Weather есть слово VCFG, туман вблизи ВПП
        }
        if (weatheraw.contains(" -VCFG ")) {
            weather = weather + "Слабый туман вблизи ВПП. "; //если в поле Weather есть слово -VCFG, слабый туман вблизи ВПП
        }
        if (weatheraw.contains(" +VCFG ")) {
            weather = weather + "Сильный туман вблизи ВПП. "; //если в поле Weather есть слово +VCFG, сильный туман вблизи ВПП
        }
        if (weatheraw.contains(" PRFG ")) {
            weather = weather + "Просвечивающий туман. "; //если в поле Weather есть слово PRFG, просвечивающий туман
        }
        if (weatheraw.contains(" -PRFG ")) {
            weather = weather + "Слабый просвечивающий туман. "; //если в поле Weather есть слово -PRFG, слабый просвечивающий туман
        }
        if (weatheraw.contains(" BCFG ")) {
            weather = weather + "Гряды тумана. "; // если в поле Weather есть слово BCFG, гряды тумана
        }
        if (weatheraw.contains(" BR ")) {
            weather = weather + "Дымка. "; //если в поле Weather есть слово BR, дымка
        }
        if (weatheraw.contains(" -BR ")) {
            weather = weather + "Слабая дымка. "; //если в поле Weather есть слово -BR, слабая дымка
        }
        if (weatheraw.contains(" +BR ")) {
            weather = weather + "Сильная дымка. "; //если в поле Weather есть слово +BR, сильная дымка
        }
        if (weatheraw.contains(" SA ")) {
            weather = weather + "Песок. "; // если в поле Weather есть слово SA, песок
        }
        if (weatheraw.contains(" DU ")) {
            weather = weather + "Пыльная мгла. "; //если в поле Weather есть слово DU, пыльная мгла
        }
        if (weatheraw.contains(" -DU ")) {
            weather = weather + "Слабая пыльная мгла. ";//если в поле Weather есть слово -DU, слабая пыльная мгла
        }
        if (weatheraw.contains(" +DU ")) {
            weather = weather + "Сильная пыльная мгла. "; //если в поле Weather есть слово +DU, сильная пыльная мгла
        }
        // HZ, -HZ and +HZ carry their own checks. As elsewhere, only the exact signed token
        // matches.
        if (weatheraw.contains(" HZ ")) // мгла парообразная
        {
            weather = weather + "Мгла. "; //если в поле Weather есть слово HZ, мгла
        }
        if (weatheraw.contains(" -HZ ")) // мгла парообразная
        {
            weather = weather + "Слабая мгла. "; //если в поле Weather есть слово -HZ, слабая мгла
        }
        if (weatheraw.contains(" +HZ ")) // мгла парообразная
        {
            weather = weather + "Сильная мгла. "; //если в поле Weather есть слово +HZ, сильная мгла
        }
        if (weatheraw.contains(" FU ")) {
            weather = weather + "Дым. "; // если в поле Weather есть слово FU, дым
        }
        if (weatheraw.contains(" -FU ")) {
            weather = weather + "Слабый дым. "; // если в поле Weather есть слово -FU, слабый дым
        }
        if (weatheraw.contains(" +FU ")) {
            weather = weather + "Сильный дым. "; // если в поле Weather есть слово +FU, сильный дым
        }
        if (weatheraw.contains(" VA ")) {
            weather = weather + "Вулканический пепел. "; // если в поле Weather есть слово VA, вулканический пепел
        }
        if (weatheraw.contains(" VCVA ")) {
            weather = weather + "Вулканический пепел вблизи ВПП. "; // если в поле Weather есть слово VCVA, вулканический пепел вблизи ВПП
        }
        if (weatheraw.contains(" PO ")) {
            weather = weather + "Пыльный вихрь. ";  // если в поле Weather есть слово PO, пыльный вихрь
        }
        if (weatheraw.contains(" VCPO ")) {
            weather = weather + "Пыльный вихрь вблизи ВПП. "; // если в поле Weather есть слово VCPO, пыльный вихрь вблизи ВПП
        }
        if (weatheraw.contains(" SQ ")) {
            weather = weather + "Шквал. "; // если в поле Weather есть слово SQ, шквал
        }
        if (weatheraw.contains(" FC ")) {
            weather = weather + "Смерч. "; // если в поле Weather есть слово FC, смерч
        }
        if (weatheraw.contains(" VCFC ")) {
            weather = weather + "Смерч вблизи ВПП. "; //если в поле Weather есть слово VCFC, смерч вблизи ВПП
        }
        if (weatheraw.contains(" DS ")) {
            weather = weather + "Пыльная буря. "; // если в поле Weather есть слово DS, пыльная буря
        }
        if (weatheraw.contains(" -DS ")) {
            weather = weather + "Слабая пыльная буря. "; // если в поле Weather есть слово -DS, слабая пыльная буря
        }
        if (weatheraw.contains(" +DS ")) {
            weather = weather + "Сильная пыльная буря. "; // если в поле Weather есть слово +DS, сильная пыльная буря
        }
        if (weatheraw.contains(" VCDS ")) {
            weather = weather + "Пыльная буря вблизи ВПП. "; // если в поле Weather есть слово VCDS, пыльная буря вблизи ВПП
        }
        if (weatheraw.contains(" -VCDS ")) {
            weather = weather + "Слабая пыльная буря вблизи ВПП. "; // если в поле Weather есть слово -VCDS, слабая пыльная буря вблизи ВПП
        }
        if (weatheraw.contains(" +VCDS ")) {
            weather = weather + "Сильная пыльная буря вблизи ВПП. "; // если в поле Weather есть слово +VCDS, сильная пыльная буря вблизи ВПП
        }
        if (weatheraw.contains(" SS ")) {
            weather = weather + "Песчаная буря. "; // если в поле Weather есть слово SS, песчаная буря
        }
        if (weatheraw.contains(" -SS ")) {
            weather = weather + "Слабая песчаная буря. "; // если в поле Weather есть слово -SS, слабая песчаная буря
        }
        if (weatheraw.contains(" +SS ")) {
            weather = weather + "Сильная песчаная буря. "; // если в поле Weather есть слово +SS, сильная песчаная буря
        }
        if (weatheraw.contains(" VCSS ")) {
            weather = weather + "Песчаная буря вблизи ВПП. "; // если в поле Weather есть слово VCSS, песчаная буря вблизи ВПП
        }
        if (weatheraw.contains(" -VCSS ")) {
            weather = weather + "Слабая песчаная буря вблизи ВПП. "; // если в поле Weather есть слово -VCSS, слабая песчаная буря вблизи ВПП
        }
        if (weatheraw.contains(" +VCSS ")) {
            weather = weather + "Сильная песчаная буря вблизи ВПП. "; // если в поле Weather есть слово +VCSS, сильная песчаная буря вблизи ВПП
        }
        // TS alone only matches a bare " TS " token. Thunderstorm groups with precipitation, such
        // as TSRA, are handled by their own checks further down.
        if (weatheraw.contains(" TS ")) {
            weather = weather + "Гроза, гром, осадков вблизи ВПП нет. "; // если в поле Weather есть слово TS, гроза, гром (Осадков вблизи ВПП нет)
        }
        if (weatheraw.contains(" VCTS ")) {
            weather = weather + "Гроза вблизи ВПП. "; // если в поле Weather есть слово VCTS, гроза вблизи ВПП
        }
        // VCTSRA and TSRA are distinct tokens, so a report with "VCTSRA" does not also get the
        // plain "TSRA" phrase.
        if (weatheraw.contains(" VCTSRA ")) {
            weather = weather + "Гроза с дождем вблизи ВПП. "; // если в поле Weather есть слово VCTSRA, гроза с дождем вблизи ВПП
        }
        if (weatheraw.contains(" -VCTSRA ")) {
            weather = weather + "Слабая гроза с дождем вблизи ВПП. "; // если в поле Weather есть слово -VCTSRA, слабая гроза с дождем вблизи ВПП
        }
        if (weatheraw.contains(" +VCTSRA ")) {
            weather = weather + "Сильная гроза с дождем вблизи ВПП. "; // если в поле Weather есть слово +VCTSRA, сильная гроза с дождем вблизи ВПП
        }
        if (weatheraw.contains(" TSRA ")) {
            weather = weather + "Гроза с дождем. "; // если в поле Weather есть слово TSRA, гроза с дождем
        }
        if (weatheraw.contains(" -TSRA ")) {
            weather = weather + "Слабая гроза с дождем. "; // если в поле Weather есть слово -TSRA, слабая гроза с дождем
        }
        if (weatheraw.contains(" +TSRA ")) {
            weather = weather + "Сильная гроза с дождем. "; // если в поле Weather есть слово +TSRA, сильная гроза с дождем
        }
        if (weatheraw.contains(" TSGR ")) {
            weather = weather + "Гроза с градом. "; // если в поле Weather есть слово TSGR, гроза с градом
        }
        if (weatheraw.contains(" -TSGR ")) {
            weather = weather + "Слабая гроза с градом. "; // если в поле Weather есть слово -TSGR, слабая гроза с градом
        }
        if (weatheraw.contains(" +TSGR ")) {
            weather = weather + "Сильная гроза с градом. "; // если в поле Weather есть слово +TSGR, сильная гроза с градом
        }
        // TSRAGR and TSGRRA map to the same plain-intensity wording. Either ordering of the group
        // gives the same plain-intensity text.
        if (weatheraw.contains(" TSRAGR ")) {
            weather = weather + "Гроза с дождем и градом. ";// если в поле Weather есть слово TSRAGR, гроза с дождем и градом
        }
        if (weatheraw.contains(" -TSRAGR ")) {
            weather = weather + "Слабая гроза с дождем и градом. "; // если в поле Weather есть слово -TSRAGR, слабая гроза с дождем и градом
        }
        if (weatheraw.contains(" +TSRAGR ")) {
            weather = weather + "Сильная гроза с дождем и градом. "; // если в поле Weather есть слово +TSRAGR, сильная гроза с дождем и градом
        }
        // Both orderings of rain and hail are recognised as separate tokens. Only the exact letter
        // sequence present in the input matches.
        if (weatheraw.contains(" TSGRRA ")) {
            weather = weather + "Гроза с дождем и градом. "; // если в поле Weather есть слово TSGRRA, гроза с дождем и градом
        }
        if (weatheraw.contains(" -TSGRRA ")) {
            weather = weather + "Слабая гроза с градом. "; // если в поле Weather есть слово -TSGRRA, слабая гроза с градом
        }
        if (weatheraw.contains(" +TSGRRA ")) {
            weather = weather + "Сильная гроза с градом. "; // если в поле Weather есть слово +TSGRRA, сильная гроза с градом
        }
        if (weatheraw.contains(" TSSHRA ")) {
            weather = weather + "Гроза с ливнеым дождем. "; // если в поле Weather есть слово TSSHRA, гроза с ливневым дождем
        }
        if (weatheraw.contains(" -TSSHRA ")) {
            weather = weather + "Слабая гроза с ливнеым дождем. "; // если в поле Weather есть слово -TSSHRA, слабая гроза с ливневым дождем
        }
        if (weatheraw.contains(" +TSSHRA ")) {
            weather = weather + "Сильная гроза с ливнеым дождем. "; // если в поле Weather есть слово +TSSHRA, сильная гроза с ливневым дождем
        }
        if (weatheraw.contains(" TSSHRAGR ")) {
            weather = weather + "Гроза с ливнеым дождем и градом. "; // если в поле Weather есть слово TSSHRAGR, гроза с ливневым дождем и градом
        }
        if (weatheraw.contains(" -TSSHRAGR ")) {
            weather = weather + "Слабая гроза с ливнеым дождем и градом. "; // если в поле Weather есть слово -TSSHRAGR, слабая гроза с ливневым дождем и градом
        }
        if (weatheraw.contains(" +TSSHRAGR ")) {
            weather = weather + "Сильная гроза с ливнеым дождем и градом. "; // если в поле Weather есть слово +TSSHRAGR, сильная гроза с ливневым дождем и градом
        }
        if (weatheraw.contains(" TSGS ")) {
            weather = weather + "Гроза с ледяной крупой. "; // если в поле Weather есть слово TSGS, гроза с ледяной крупой
        }
        if (weatheraw.contains(" -TSGS ")) {
            weather = weather + "Слабая гроза с ледяной крупой. "; // если в поле Weather есть слово -TSGS, слабая гроза с ледяной крупой
        }
        if (weatheraw.contains(" +TSGS ")) {
            weather = weather + "Сильная гроза с ледяной крупой. "; // если в поле Weather есть слово +TSGS, сильная гроза с ледяной крупой
        }
        if (weatheraw.contains(" TSRAGS ")) {
            weather = weather + "Гроза с ливнеым дождем и ледяной крупой. "; // если в поле Weather есть слово TSRAGS, гроза с ливневым дождем и ледяной крупой
        }
        if (weatheraw.contains(" -TSRAGS ")) {
            weather = weather + "Слабая гроза с ливнеым дождем и ледяной крупой. "; // если в поле Weather есть слово -TSRAGS, слабая гроза с ливневым дождем и ледяной крупой
        }
        if (weatheraw.contains(" +TSRAGS ")) {
            weather = weather + "Сильная гроза с ливнеым дождем и ледяной крупой. "; // если в поле Weather есть слово +TSRAGS, сильная гроза с ливневым дождем и ледяной крупой
        }
        // Letter order matters: TSRAGS and TSSHRAGS are different tokens with different checks.
        if (weatheraw.contains(" TSSHRAGS ")) {
            weather = weather + "Гроза с дождем и ледяной крупой. "; // если в поле Weather есть слово TSSHRAGS, гроза с дождем и ледяной крупой
        }
        if (weatheraw.contains(" -TSSHRAGS ")) {
            weather = weather + "Слабая гроза с дождем и ледяной крупой. "; // если в поле Weather есть слово -TSSHRAGS, слабая гроза с дождем и ледяной крупой
        }
        if (weatheraw.contains(" +TSSHRAGS ")) {
            weather = weather + "Сильная гроза с дождем и ледяной крупой. "; // если в поле Weather есть слово +TSSHRAGS, сильная гроза с дождем и ледяной крупой
        }
        if (weatheraw.contains(" TSSN ")) {
            weather = weather + "Гроза со снегом. "; // если в поле Weather есть слово TSSN, гроза со снегом
        }
        if (weatheraw.contains(" -TSSN ")) {
            weather = weather + "Слабая гроза со снегом. "; // если в поле Weather есть слово -TSSN, слабая гроза со снегом
        }
        if (weatheraw.contains(" +TSSN ")) {
            weather = weather + "Сильная гроза со снегом. "; // если в поле Weather есть слово +TSSN, сильная гроза со снегом
        }
        if (weatheraw.contains(" TSPE ")) {
            weather = weather + "Гроза с ледяным дождем. "; // если в поле Weather есть слово TSPE, гроза с ледяным дождем
        }
        if (weatheraw.contains(" -TSPE ")) {
            weather = weather + "Слабая гроза с ледяным дождем. "; // если в поле Weather есть слово -TSPE, слабая гроза с ледяным дождем
        }
        if (weatheraw.contains(" +TSPE ")) {
            weather = weather + "Сильная гроза с ледяным дождем. "; // если в поле Weather есть слово +TSPE, сильная гроза с ледяным дождем
        }
        if (weatheraw.contains(" TSPL ")) {
            weather = weather + "Гроза с ледяным дождем. "; // если в поле Weather есть слово TSPL, гроза с ледяным дождем
        }
        if (weatheraw.contains(" -TSPL ")) {
            weather = weather + "Слабая гроза с ледяным дождем. "; // если в поле Weather есть слово -TSPL, слабая гроза с ледяным дождем
        }
        if (weatheraw.contains(" +TSPL ")) {
            weather = weather + "Сильная гроза с ледяным дождем. "; // если в поле Weather есть слово +TSPL, сильная гроза с ледяным дождем
        }
        // SHRA, VCSHRA and VCTSSHRA are all distinct tokens. Each whole token maps to exactly one
        // of these checks, chosen by its full letter sequence.
        if (weatheraw.contains(" SHRA ")) {
            weather = weather + "Ливневой дождь. "; // если в поле Weather есть слово SHRA, ливневой дождь
        }
        if (weatheraw.contains(" -SHRA ")) {
            weather = weather + "Слабый ливневой дождь. "; // если в поле Weather есть слово -SHRA, слабый ливневой дождь
        }
        if (weatheraw.contains(" +SHRA ")) {
            weather = weather + "Сильный ливневой дождь. "; // если в поле Weather есть слово +SHRA, сильный ливневой дождь
        }
        if (weatheraw.contains(" VCSHRA ")) {
            weather = weather + "Ливневой дождь вблизи ВПП. "; // если в поле Weather есть слово VCSHRA, ливневой дождь вблизи ВПП
        }
        if (weatheraw.contains(" -VCSHRA ")) {
            weather = weather + "Слабый ливневой дождь вблизи ВПП. "; //если в поле Weather есть слово -VCSHRA, слабый ливневой дождь вблизи ВПП
        }
        if (weatheraw.contains(" +VCSHRA ")) {
            weather = weather + "Сильный ливневой дождь вблизи ВПП. "; //если в поле Weather есть слово +VCSHRA, сильный ливневой дождь вблизи ВПП
        }
        if (weatheraw.contains(" VCTSSHRA ")) {
            weather = weather + "Гроза с ливневым дождем вблизи ВПП. "; // если в поле Weather есть слово VCTSSHRA, гроза с ливневым дождем вблизи ВПП
        }
        if (weatheraw.contains(" -VCTSSHRA ")) {
            weather = weather + "Слабая гроза с ливневым дождем вблизи ВПП. "; // если в поле Weather есть слово -VCTSSHRA, слабая гроза с ливневым дождем вблизи ВПП
        }
        if (weatheraw.contains(" +VCTSSHRA ")) {
            weather = weather + "Сильная гроза с ливневым дождем вблизи ВПП. "; //если в поле Weather есть слово +VCTSSHRA, сильная гроза с ливневым дождем вблизи ВПП
        }
        if (weatheraw.contains(" SHSN ")) {
            weather = weather + "Ливневой снег. "; // если в поле Weather есть слово SHSN, ливневой снег
        }
        if (weatheraw.contains(" -SHSN ")) {
            weather = weather + "Слабый ливневой снег. "; //если в поле Weather есть слово -SHSN, слабый ливневой снег
        }
        if (weatheraw.contains(" +SHSN ")) {
            weather = weather + "Сильный ливневой снег. "; //если в поле Weather есть слово +SHSN, сильный ливневой снег
        }
        if (weatheraw.contains(" VCSHSN ")) {
            weather = weather + "Ливневой снег вблизи ВПП. "; //если в поле Weather есть слово VCSHSN, ливневой снег вблизи ВПП
        }
        if (weatheraw.contains(" -VCSHSN ")) {
            weather = weather + "Слабый ливневой снег вблизи ВПП. "; //если в поле Weather есть слово -VCSHSN, слабый ливневой снег вблизи ВПП
        }
        if (weatheraw.contains(" +VCSHSN ")) {
            weather = weather + "Сильный ливневой снег вблизи ВПП. "; //если в поле Weather есть слово +VCSHSN, сильный ливневой снег вблизи ВПП
        }
        if (weatheraw.contains(" SHPE ")) {
            weather = weather + "Ливневой ледяной дождь. "; // если в поле Weather есть слово SHPE, ливневой ледяной дождь
        }
        if (weatheraw.contains(" -SHPE ")) {
            weather = weather + "Слабый ливневой ледяной дождь. "; //если в поле Weather есть слово -SHPE, слабый ливневой ледяной дождь
        }
        if (weatheraw.contains(" +SHPE ")) {
            weather = weather + "Сильный ливневой ледяной дождь. "; //если в поле Weather есть слово +SHPE, сильный ливневой ледяной дождь
        }
        if (weatheraw.contains(" SHPL ")) {
            weather = weather + "Ливневой ледяной дождь. "; //если в поле Weather есть слово SHPL, ливневой ледяной дождь
        }
        if (weatheraw.contains(" -SHPL ")) {
            weather = weather + "Слабый ливневой ледяной дождь. "; //если в поле Weather есть слово -SHPL, слабый ливневой ледяной дождь
        }
        if (weatheraw.contains(" +SHPL ")) {
            weather = weather + "Сильный ливневой ледяной дождь. "; //если в поле Weather есть слово +SHPL, сильный ливневой ледяной дождь
        }
        if (weatheraw.contains(" VCSHPL ")) {
            weather = weather + "Ливневой ледяной дождь вблизи ВПП. "; //если в поле Weather есть слово VCSHPL, ливневой ледяной дождь вблизи ВПП
        }
        if (weatheraw.contains(" -VCSHPL ")) {
            weather = weather + "Слабый ливневой ледяной дождь вблизи ВПП. "; //если в поле Weather есть слово -VCSHPL, слабый ливневой ледяной дождь вблизи ВПП
        }
        if (weatheraw.contains(" +VCSHPL ")) {
            weather = weather + "Сильный ливневой ледяной дождь вблизи ВПП. "; //если в поле Weather есть слово +VCSHPL, сильный ливневой ледяной дождь вблизи ВПП
        }
        if (weatheraw.contains(" SHRASN ")) {
            weather = weather + "Ливневой дождь со снегом. "; //если в поле Weather есть слово SHRASN, ливневой дождь со снегом
        }
        if (weatheraw.contains(" -SHRASN ")) {
            weather = weather + "Слабый ливневой дождь со снегом. "; //если в поле Weather есть слово -SHRASN, слабый ливневой дождь со снегом
        }
        if (weatheraw.contains(" +SHRASN ")) {
            weather = weather + "Сильный ливневой дождь со снегом. "; //если в поле Weather есть слово +SHRASN, сильный ливневой дождь со снегом
        }
        if (weatheraw.contains(" SHRASG ")) {
            weather = weather + "Ливневой дождь со снежными зернами. "; //если в поле Weather есть слово SHRASG, ливневой дождь со снежными зернами
        }
        if (weatheraw.contains(" -SHRASG ")) {
            weather = weather + "Слабый ливневой дождь со снежными зернами. "; //если в поле Weather есть слово -SHRASG, слабый ливневой дождь со снежными зернами
        }
        if (weatheraw.contains(" +SHRASG ")) {
            weather = weather + "Сильный ливневойдождь со снежными зернами. "; //если в поле Weather есть слово +SHRASG, сильный ливневой дождь со снежными зернами
        }
        if (weatheraw.contains(" VCSHRASN ")) {
            weather = weather + "Ливневой дождь со снегом вблизи ВПП. "; //если в поле Weather есть слово VCSHRASN, ливневой дождь со снегом вблизи ВПП
        }
        if (weatheraw.contains(" -VCSHRASN ")) {
            weather = weather + "Слабый ливневой дождь со снегом вблизи ВПП. "; //если в поле Weather есть слово -VCSHRASN, слабый ливневой дождь со снегом вблизи ВПП
        }
        if (weatheraw.contains(" +VCSHRASN ")) {
            weather = weather + "Сильный ливневой дождь со снегом вблизи ВПП. "; //если в поле Weather есть слово +VCSHRASN, сильный ливневой дождь со снегом вблизи ВПП
        }
        if (weatheraw.contains(" VCSHRASG ")) {
            weather = weather + "Ливневой дождь со снежными зернами вблизи ВПП. "; //если в поле Weather есть слово VCSHRASG, ливневой дождь со снежными зернами вблизи ВПП
        }
        if (weatheraw.contains(" -VCSHRASG ")) {
            weather = weather + "Слабый ливневой дождь со снежными зернами вблизи ВПП. "; //если в поле Weather есть слово -VCSHRASG, слабый ливневой дождь со снежными зернами вблизи ВПП
        }
        if (weatheraw.contains(" +VCSHRASG ")) {
            weather = weather + "Сильный ливневой дождь со снежными зернами вблизи ВПП. "; //если в поле Weather есть слово +VCSHRASG, сильный ливневой дождь со снежными зернами вблизи ВПП
        }
        if (weatheraw.contains(" SHSNRA ")) {
            weather = weather + "Ливневой снег с дождем. "; //если в поле Weather есть слово SHSNRA, ливневой снег с дождем
        }
        if (weatheraw.contains(" -SHSNRA ")) {
            weather = weather + "Слабый ливневой снег с дождем. "; //если в поле Weather есть слово -SHSNRA, слабый ливневой снег с дождем
        }
        if (weatheraw.contains(" +SHSNRA ")) {
            weather = weather + "Сильный ливневой снег с дождем. "; //если в поле Weather есть слово +SHSNRA, сильный ливневой снег с дождем
        }
        if (weatheraw.contains(" VCSHSNRA ")) {
            weather = weather + "Ливневой снег с дождем вблизи ВПП. "; //если в поле Weather есть слово VCSHSNRA, ливневой снег с дождем вблизи ВПП
        }
        if (weatheraw.contains(" -VCSHSNRA ")) {
            weather = weather + "Слабый ливневой снег с дождем вблизи ВПП. "; //если в поле Weather есть слово -VCSHSNRA, слабый ливневой снег с дождем вблизи ВПП
        }
        if (weatheraw.contains(" +VCSHSNRA ")) {
            weather = weather + "Сильный ливневой снег с дождем вблизи ВПП. "; //если в поле Weather есть слово +VCSHSNRA, сильный ливневой снег с дождем вблизи ВПП
        }
        if (weatheraw.contains(" SHGR ")) {
            weather = weather + "Ливневой град. "; // если в поле Weather есть слово SHGR, ливневой град
        }
        if (weatheraw.contains(" -SHGR ")) {
            weather = weather + "Слабый ливневой град. "; //если в поле Weather есть слово -SHGR, слабый ливневой град
        }
        if (weatheraw.contains(" +SHGR ")) {
            weather = weather + "Сильный ливневой град. "; //если в поле Weather есть слово +SHGR, сильный ливневой град
        }
        if (weatheraw.contains(" SHRAGR ")) {
            weather = weather + "Ливневой дождь с градом. "; //если в поле Weather есть слово SHRAGR, ливневой дождь с градом
        }
        if (weatheraw.contains(" -SHRAGR ")) {
            weather = weather + "Слабый ливневой дождь с градом. "; //если в поле Weather есть слово -SHRAGR, слабый ливневой дождь с градом
        }
        if (weatheraw.contains(" +SHRAGR ")) {
            weather = weather + "Сильный ливневой дождь с градом. "; //если в поле Weather есть слово +SHRAGR, сильный ливневой дождь с градом
        }
        if (weatheraw.contains(" VCSHRAGR ")) {
            weather = weather + "Ливневой дождь с градом вблизи ВПП. "; //если в поле Weather есть слово VCSHRAGR, ливневой дождь с градом вблизи ВПП
        }
        if (weatheraw.contains(" -VCSHRAGR ")) {
            weather = weather + "Слабый ливневой дождь с градом вблизи ВПП. "; //если в поле Weather есть слово -VCSHRAGR, слабый ливневой дождь с градом вблизи ВПП
        }
        if (weatheraw.contains(" +VCSHRAGR ")) {
            weather = weather + "Сильный ливневой дождь с градом вблизи ВПП. "; //если в поле Weather есть слово +VCSHRAGR, сильный ливневой дождь с градом вблизи ВПП
        }
        if (weatheraw.contains(" SHGS ")) {
            weather = weather + "Ливневая ледяная крупа. "; //если в поле Weather есть слово SHGS, ливневая ледяная крупа
        }
        if (weatheraw.contains(" -SHGS ")) {
            weather = weather + "Слабая ливневая ледяная крупа. "; //если в поле Weather есть слово -SHGS, слабая ливневая ледяная крупа
        }
        if (weatheraw.contains(" +SHGS ")) {
            weather = weather + "Сильная ливневая ледяная крупа. "; //если в поле Weather есть слово +SHGS, сильная ливневая ледяная крупа
        }
        if (weatheraw.contains(" SHRAGS ")) {
            weather = weather + "Ливневой дождь с ледяной крупой. "; //если в поле Weather есть слово SHRAGS, ливневой дождь с ледяной крупой
        }
        if (weatheraw.contains(" -SHRAGS ")) {
            weather = weather + "Слабый ливневой дождь с ледяной крупой. "; //если в поле Weather есть слово -SHRAGS, слабый ливневой дождь с ледяной крупой
        }
        if (weatheraw.contains(" +SHRAGS ")) {
            weather = weather + "Сильный ливневой дождь с ледяной крупой. "; //если в поле Weather есть слово +SHRAGS, сильный ливневой дождь с ледяной крупой
        }
        // SHGSRA gives the same wording as SHRAGS, so both orderings read the same in the output.
        if (weatheraw.contains(" SHGSRA ")) {
            weather = weather + "Ливневой дождь с ледяной крупой. "; // если в поле Weather есть слово SHGSRA, ливневой дождь с ледяной крупой
        }
        if (weatheraw.contains(" -SHGSRA ")) {
            weather = weather + "Слабый ливневой дождь с ледяной крупой. "; // если в поле Weather есть слово -SHGSRA, слабый ливневой дождь с ледяной крупой
        }
        if (weatheraw.contains(" +SHGSRA ")) {
            weather = weather + "Сильный ливневой дождь с ледяной крупой. "; // если в поле Weather есть слово +SHGSRA, сильный ливневой дождь с ледяной крупой
        }
        // VCSH is checked as a whole token. It does not fire for longer groups like VCSHRA, which
        // have their own checks above.
        if (weatheraw.contains(" VCSH ")) {
            weather = weather + "Ливень вблизи ВПП. "; //если в поле Weather есть слово VCSH, ливень вблизи ВПП
        }
        if (weatheraw.contains(" -VCSH ")) {
            weather = weather + "Слабый ливень вблизи ВПП. "; //если в поле Weather есть слово -VCSH, слабый ливень вблизи ВПП
        }
        if (weatheraw.contains(" +VCSH ")) {
            weather = weather + "Сильный ливень вблизи ВПП. "; //если в поле Weather есть слово +VCSH, сильный ливень вблизи ВПП
        }
        // The FZ fog and precipitation groups are matched only as complete tokens. A bare "FZ"
        // adds nothing, and FZFG does not also add the plain FG phrase.
        if (weatheraw.contains(" FZFG ")) {
            weather = weather + "Переохлажденный туман (гололед). "; //если в поле Weather есть слово FZFG, переохлажденный туман (гололед)
        }
        if (weatheraw.contains(" -FZFG ")) {
            weather = weather + "Слабый переохлажденный туман (гололед). "; //если в поле Weather есть слово -FZFG, слабый переохлажденный туман (гололед)
        }
        if (weatheraw.contains(" +FZFG ")) {
            weather = weather + "Сильный переохлажденный туман (гололед). "; //если в поле Weather есть слово +FZFG, сильный переохлажденный туман (гололед)
        }
        if (weatheraw.contains(" VCFZFG ")) {
            weather = weather + "Переохлажденный туман (гололед) вблизи ВПП. "; //если в поле Weather есть слово VCFZFG, переохлажденный туман (гололед) вблизи ВПП
        }
        if (weatheraw.contains(" -VCFZFG ")) {
            weather = weather + "Слабый переохлажденный туман (гололед) вблизи ВПП. "; //если в поле Weather есть слово -VCFZFG, слабый переохлажденный туман (гололед) вблизи ВПП
        }
        if (weatheraw.contains(" +VCFZFG ")) {
            weather = weather + "Сильный переохлажденный туман (гололед) вблизи ВПП. "; //если в поле Weather есть слово +VCFZFG, сильный переохлажденный туман (гололед) вблизи ВПП
        }
        if (weatheraw.contains(" FZBCFG ")) {
            weather = weather + "Гряды переохлажденного тумана (гололед). "; //если в поле Weather есть слово FZBCFG, гряды переохлажденного тумана (гололед)
        }
        if (weatheraw.contains(" -FZBCFG ")) {
            weather = weather + "Гряды слабого переохлажденного тумана (гололед). "; //если в поле Weather есть слово -FZBCFG, гряды слабого переохлажденного тумана (гололед)
        }
        if (weatheraw.contains(" +FZBCFG ")) {
            weather = weather + "Гряды сильный переохлажденного тумана (гололед). "; //если в поле Weather есть слово +FZBCFG, гряды сильный переохлажденного тумана (гололед)
        }
        if (weatheraw.contains(" FZMIFG ")) {
            weather = weather + "Переохлажденный приземный туман. "; //если в поле Weather есть слово FZMIFG, переохлажденный приземный туман
        }
        if (weatheraw.contains(" -FZMIFG ")) {
            weather = weather + "Слабый переохлажденный приземный туман. "; //если в поле Weather есть слово -FZMIFG, слабый переохлажденный приземный туман
        }
        if (weatheraw.contains(" +FZMIFG ")) {
            weather = weather + "Сильный переохлажденный приземный туман. "; //если в поле Weather есть слово +FZMIFG, сильный переохлажденный приземный туман
        }
        if (weatheraw.contains(" FZDZ ")) {
            weather = weather + "Переохлажденная морось (гололед). "; //если в поле Weather есть слово FZDZ, переохлажденная морось (гололед)
        }
        if (weatheraw.contains(" -FZDZ ")) {
            weather = weather + "Слабая переохлажденная морось (гололед). "; //если в поле Weather есть слово -FZDZ, слабая переохлажденная морось (гололед)
        }
        if (weatheraw.contains(" +FZDZ ")) {
            weather = weather + "Сильная переохлажденная морось (гололед). "; //если в поле Weather есть слово +FZDZ, сильная переохлажденная морось (гололед)
        }
        if (weatheraw.contains(" FZRA ")) {
            weather = weather + "Переохлажденный дождь (гололед). "; //если в поле Weather есть слово FZRA, переохлажденный дождь (гололед)
        }
        if (weatheraw.contains(" -FZRA ")) {
            weather = weather + "Слабый переохлажденный дождь (гололед). "; //если в поле Weather есть слово -FZRA, слабый переохлажденный дождь (гололед)
        }
        if (weatheraw.contains(" +FZRA ")) {
            weather = weather + "Сильный переохлажденный дождь (гололед). "; //если в поле Weather есть слово +FZRA, сильный переохлажденный дождь (гололед)
        }
        if (weatheraw.contains(" FZRASN ")) {
            weather = weather + "Переохлажденный дождь со снегом (гололед). "; //если в поле Weather есть слово FZRASN, переохлажденный дождь со снегом (гололед)
        }
        if (weatheraw.contains(" -FZRASN ")) {
            weather = weather + "Слабый переохлажденный дождь со снегом (гололед). "; //если в поле Weather есть слово -FZRASN, слабый переохлажденный дождь со снегом (гололед)
        }
        if (weatheraw.contains(" +FZRASN ")) {
            weather = weather + "Сильный переохлажденный дождь со снегом (гололед). "; //если в поле Weather есть слово +FZRASN, сильный переохлажденный дождь со снегом (гололед)
        }
        if (weatheraw.contains(" FZRASG ")) {
            weather = weather + "Переохлажденный дождь со снежными зернами (гололед). "; //если в поле Weather есть слово FZRASG, переохлажденный дождь со снежными зернами (гололед)
        }
        if (weatheraw.contains(" -FZRASG ")) {
            weather = weather + "Слабый переохлажденный дождь со снежными зернами (гололед). "; //если в поле Weather есть слово -FZRASG, слабый переохлажденный дождь со снежными зернами (гололед)
        }
        if (weatheraw.contains(" +FZRASG ")) {
            weather = weather + "Сильный переохлажденный дождь со снежными зернами (гололед). "; //если в поле Weather есть слово +FZRASG, сильный переохлажденный дождь со снежными зернами (гололед)
        }
        if (weatheraw.contains(" FZSHRA ")) {
            weather = weather + "Ливневой переохлажденный дождь. "; //если в поле Weather есть слово FZSHRA, ливневой переохлажденный дождь
        }
        if (weatheraw.contains(" -FZSHRA ")) {
            weather = weather + "Слабый ливневой переохлажденный дождь. "; //если в поле Weather есть слово -FZSHRA, слабый ливневой переохлажденный дождь
        }
        if (weatheraw.contains(" +FZSHRA ")) {
            weather = weather + "Сильный ливневой переохлажденный дождь. "; //если в поле Weather есть слово +FZSHRA, сильный ливневой переохлажденный дождь
        }
        // BL and DR groups are whole tokens. BLSN does not trigger the plain SN phrase, and DRSN
        // does not trigger BLSN.
        if (weatheraw.contains(" BLSN ")) {
            weather = weather + "Снежная метель. "; //если в поле Weather есть слово BLSN, снежная метель
        }
        if (weatheraw.contains(" -BLSN ")) {
            weather = weather + "Слабая снежная метель. "; //если в поле Weather есть слово -BLSN, слабая снежная метель
        }
        if (weatheraw.contains(" +BLSN ")) {
            weather = weather + "Сильная снежная метель. "; //если в поле Weather есть слово +BLSN, сильная снежная метель
        }
        if (weatheraw.contains(" DRSN ")) {
            weather = weather + "Низовая снежная метель (поземок). "; //если в поле Weather есть слово DRSN, низовая снежная метель (поземок)
        }
        if (weatheraw.contains(" -DRSN ")) {
            weather = weather + "Слабая низовая снежная метель (поземок). "; //если в поле Weather есть слово -DRSN, слабая низовая снежная метель (поземок)
        }
        if (weatheraw.contains(" +DRSN ")) {
            weather = weather + "Сильная низовая снежная метель (поземок). "; //если в поле Weather есть слово +DRSN, сильная низовая снежная метель (поземок)
        }
        if (weatheraw.contains(" VCBLSN ")) {
            weather = weather + "Снежная метель вблизи ВПП. "; //если в поле Weather есть слово VCBLSN, снежная метель вблизи ВПП
        }
        if (weatheraw.contains(" -VCBLSN ")) {
            weather = weather + "Слабая снежная метель вблизи ВПП. "; //если в поле Weather есть слово -VCBLSN, слабая снежная метель вблизи ВПП
        }
        if (weatheraw.contains(" +VCBLSN ")) {
            weather = weather + "Сильная снежная метель вблизи ВПП. "; //если в поле Weather есть слово +VCBLSN, сильная снежная метель вблизи ВПП
        }
        if (weatheraw.contains(" BLDU ")) {
            weather = weather + "Пыльная метель. "; //если в поле Weather есть слово BLDU, пыльная метель
        }
        if (weatheraw.contains(" -BLDU ")) {
            weather = weather + "Слабая пыльная метель. "; //если в поле Weather есть слово -BLDU, слабая пыльная метель
        }
        if (weatheraw.contains(" +BLDU ")) {
            weather = weather + "Сильная пыльная метель. "; //если в поле Weather есть слово +BLDU, сильная пыльная метель
        }
        if (weatheraw.contains(" DRDU ")) {
            weather = weather + "Низовая пыльная метель (поземок). "; //если в поле Weather есть слово DRDU, низовая пыльная метель (поземок)
        }
        if (weatheraw.contains(" -DRDU ")) {
            weather = weather + "Слабая низовая пыльная метель (поземок). "; //если в поле Weather есть слово -DRDU, слабая низовая пыльная метель (поземок)
        }
        if (weatheraw.contains(" +DRDU ")) {
            weather = weather + "Сильная низовая пыльная метель (поземок). "; //если в поле Weather есть слово +DRDU, сильная низовая пыльная метель (поземок)
        }
        if (weatheraw.contains(" DRSA ")) {
            weather = weather + "Низовая песчаная метель (поземок). "; // если в поле Weather есть слово DRSA, низовая песчаная метель (поземок)
        }
        if (weatheraw.contains(" -DRSA ")) {
            weather = weather + "Слабая низовая песчаная метель (поземок). "; //если в поле Weather есть слово -DRSA, слабая низовая песчаная метель (поземок)
        }
        if (weatheraw.contains(" +DRSA ")) {
            weather = weather + "Сильная низовая песчаная метель (поземок). "; //если в поле Weather есть слово +DRSA, сильная низовая песчаная метель (поземок)
        }
        if (weatheraw.contains(" VCBLDU ")) {
            weather = weather + "Пыльная метель вблизи ВПП. "; //если в поле Weather есть слово VCBLDU, пыльная метель вблизи ВПП
        }
        if (weatheraw.contains(" -VCBLDU ")) {
            weather = weather + "Слабая пыльная метель вблизи ВПП. "; //если в поле Weather есть слово -VCBLDU, слабая пыльная метель вблизи ВПП
        }
        if (weatheraw.contains(" +VCBLDU ")) {
            weather = weather + "Сильная пыльная метель вблизи ВПП. "; //если в поле Weather есть слово +VCBLDU, сильная пыльная метель вблизи ВПП
        }
        if (weatheraw.contains(" BLSA ")) {
            weather = weather + "Песчаная метель. "; //если в поле Weather есть слово BLSA, песчаная метель
        }
        if (weatheraw.contains(" -BLSA ")) {
            weather = weather + "Слабая песчаная метель. "; //если в поле Weather есть слово -BLSA, слабая песчаная метель
        }
        if (weatheraw.contains(" +BLSA ")) {
            weather = weather + "Сильная песчаная метель. "; //если в поле Weather есть слово +BLSA, сильная песчаная метель
        }
        if (weatheraw.contains(" VCBLSA ")) {
            weather = weather + "Песчаная метель вблизи ВПП. "; //если в поле Weather есть слово VCBLSA, песчаная метель вблизи ВПП
        }
        if (weatheraw.contains(" -VCBLSA ")) {
            weather = weather + "Слабая песчаная метель вблизи ВПП. "; //если в поле Weather есть слово -VCBLSA, слабая песчаная метель вблизи ВПП
        }
        if (weatheraw.contains(" +VCBLSA ")) {
            weather = weather + "Сильная песчаная метель вблизи ВПП. "; //если в поле Weather есть слово +VCBLSA, сильная песчаная метель вблизи ВПП
        }

        // Returns the accumulated phrases with no trimming. Unrecognised tokens are silently
        // ignored rather than reported.
        return weather;

    }


}
