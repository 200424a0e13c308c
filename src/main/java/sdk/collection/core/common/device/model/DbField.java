package sdk.collection.core.common.device.model;

import sdk.core.common.data.storage.schema.DatabaseField;

/**
 * The result models' name for a table column; DbSchemaUtils reads both kinds the same way.
 */
public interface DbField extends DatabaseField {
}
