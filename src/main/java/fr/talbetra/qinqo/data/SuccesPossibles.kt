/*
 * Defines a fixed, ordered catalogue of 30 achievements as a read-only list built with listOf.
 * Each entry passes four strings to Succes: a short title, a page range such as "Pages 12 à 17" or
 * an empty string, a descriptive message, and an identifier of the form ACHIEVEMENT_ID_NN. The
 * list is not sorted by page: entries for pages 50 to 57 sit between those for pages 18 to 21 and
 * pages 22 to 25. Several entries mark story endings, with titles starting with "FIN", and others
 * mark counts of Klipoc victories or of translated symbols.
 */
package fr.talbetra.qinqo.data

import fr.talbetra.qinqo.data.model.Succes

/**
 * Being a top-level val, it is initialised once, when the file's class is first loaded, and the
 * same list is shared by every caller. At every index except 3 the identifier suffix equals the
 * index plus one: index 0 holds ACHIEVEMENT_ID_01 and index 29 holds ACHIEVEMENT_ID_30. The counts
 * in the messages, such as 5 Klipoc victories or 10, 44 and 85 symbols, are plain text. Nothing in
 * this list checks them, so editing a number here changes only the message shown.
 */
val succesPossibles = listOf(
    Succes("Bon début", "Pages 1 à 7", "Votre premier sortilège est prononcé. L'aventure peut débuter...", "ACHIEVEMENT_ID_01"),
    Succes("Bonjour Qinqo", "Pages 8 à 11", "Tu as ouvert une cicatrice dans la Brèche. Cela t'a permis d'arriver dans les champs de Qinqo.", "ACHIEVEMENT_ID_02"),
    Succes("La clé des champs", "Pages 12 à 17", "Tu as trouvé comment entrer dans la grotte.", "ACHIEVEMENT_ID_03"),
    Succes("Crypte secrète", "Pages 18 à 21", "Le sortilège a fonctionné sur les disques. Pénètre dans la crypte de l'église.", ""),
    Succes("Ouverture marine", "Pages 50 à 51", "Tu as trouvé le moyen d'ouvrir un passage vers l'Île du Savoir des Coplis en attendant la marée basse.", "ACHIEVEMENT_ID_05"),
    Succes("Lire sur les doigts", "Pages 52 à 57", "Tu as compris comment compter sur les doigts. Tu accèdes au domaine des Alchés.", "ACHIEVEMENT_ID_06"),
    Succes("Le téléphérique bouge !", "Pages 22 à 25", "Tu as réussi à mettre en marche cette saleté de téléphérique.", "ACHIEVEMENT_ID_07"),
    Succes("Constellations alignées", "Pages 26 à 33", "Tu as résolu l'énigme des constellations. Tu peux désormais aller dans le Village Sans-Langage.", "ACHIEVEMENT_ID_08"),
    Succes("Bibliothécaire", "Pages 58 à 59", "Tu as ouvert la bibliothèque. Les autels sacrificiels te sont désormais accessibles.", "ACHIEVEMENT_ID_09"),
    Succes("Au-delà de la mort", "Pages 62 à 63", "Tu as ouvert la pierre tombale. Tu peux pénétrer dans le repère de Félicien.", "ACHIEVEMENT_ID_10"),
    Succes("Maître des éclairs", "", "Tu as déverrouillé le coffre-fort de Félicien.", "ACHIEVEMENT_ID_11"),
    Succes("Casseur de code", "Pages 34 à 41", "Après avoir ouvert la grille, tu accèdes au port puis à la Cité des Enfants.", "ACHIEVEMENT_ID_12"),
    Succes("Zoologiste", "Pages 60 à 61", "Tu as résolu l'énigme du calléline et du vase de Justin. Pénètre dans son repère.", "ACHIEVEMENT_ID_13"),
    Succes("Gargapenca", "Pages 42 à 49", "Gargapenca s'est retiré, tu peux continuer en direction des mines.", "ACHIEVEMENT_ID_14"),
    Succes("Enfin libre", "Pages 64 à 65", "Tu es sorti de prison !", "ACHIEVEMENT_ID_15"),
    Succes("Sous la roche", "Pages 66 à 67", "Le monte-charge est débloqué. Pénètre à l'intérieur de la mine.", "ACHIEVEMENT_ID_16"),
    Succes("Au fond de la mine", "Pages 68 à 69", "Tu as ouvert la porte rouillée. Enfonce-toi dans la mine.", "ACHIEVEMENT_ID_17"),
    Succes("Petit pervers", "", "Tu as tenté de draguer un garçon un peu trop jeune. Tu ne veux pas retourner en prison quand même ?", "ACHIEVEMENT_ID_18"),
    Succes("FIN Monarchie éclairée", "Pages 70 à 73", "Le trou bleu a explosé. Bravo, tu as atteint la fin « Monarchie éclairée ».", "ACHIEVEMENT_ID_19"),
    Succes("FIN Essor bourgeois", "Pages 74 à 77", "Après le meurtre de Justin, la bourgeoisie domine Qinqo. Tu as atteint la fin « Essor bourgeois ».", "ACHIEVEMENT_ID_20"),
    Succes("FIN Armageddon", "Pages 78 à 79", "Tu as déclenché « l'Armageddon » de Qinqo. C'en est fini de l'espèce humaine dans cette dimension.", "ACHIEVEMENT_ID_21"),
    Succes("FIN Équilibre des forces", "Pages 80 à 83", "Après un enchaînement particulièrement astucieux de sortilèges dans la mine, Qinqo trouve une paix fragile dans la fin « Équilibre des forces ».", "ACHIEVEMENT_ID_22"),
    Succes("Grand gagnant", "", "Tu as trouvé les 4 fins principales de Qinqo. Félicitations pour ta ténacité.", "ACHIEVEMENT_ID_23"),
    Succes("Ultime vainqueur", "", "Tu as réussi à atteindre les 4 fins principales et tu as découvert la fin cachée de Qinqo. Tu as définitivement fini l'intrigue de la BD. C'était pas si facile, hein ! Un grand bravo à toi.", "ACHIEVEMENT_ID_24"),
    Succes("FIN Cultiver son jardin", "", "Tu as déclaré ta flamme à Rouillaude, et fondé une famille à l'abri des tourments de Qinqo. L'aventure est totalement finie. Félicitations !!!!", "ACHIEVEMENT_ID_25"),
    Succes("Débutant Klipoc", "", "Tu as remporté ta première partie de Klipoc.", "ACHIEVEMENT_ID_26"),
    Succes("Expert Klipoc", "", "Tu es vraiment fort au Klipoc : 5 victoires, carrément !", "ACHIEVEMENT_ID_27"),
    Succes("Traducteur débutant", "", "Tu as correctement traduit 10 symboles qinqois. Les mystères de Qinqo se dévoilent peu à peu.", "ACHIEVEMENT_ID_28"),
    Succes("Locuteur qinqois", "", "Tu as correctement traduit 44 symboles qinqois. Bravo, tu es sur le chemin de la vérité.", "ACHIEVEMENT_ID_29"),
    Succes("Bilingue", "", "Tu maîtrises maintenant la quasi-totalité du qinqois : 85 symboles correctement traduits.", "ACHIEVEMENT_ID_30")
)
