package fr.talbetra.qinqo.data

const val OPENIA_VERBOSITE = "low"
const val OPENIA_EFFORT_RAISONNEMENT = "low"
/**
 * The system and waiting prompts share one model; only the stronger variant differs.
 */
const val MODEL_PROMPT_SYSTEM = "gpt-5-mini"
const val MODEL_PROMPT_SYSTEM_PUISSANT = "gpt-5.1"
const val MODEL_PROMPT_ATTENTE = "gpt-5-mini"
const val TEMPERATURE_PROMPT_SYSTEM = 0.7f
