-- Tables of the event database that the tools expect to exist (the platform's installer creates
-- them; the tools create the other tables from the stand-ins' mapping files). Idempotent.
SET client_min_messages = warning;
CREATE TABLE IF NOT EXISTS opr_filter_config (
    id varchar(36) PRIMARY KEY DEFAULT gen_random_uuid()::text,
    name varchar(255) NOT NULL,
    purpose varchar(32) NOT NULL DEFAULT 'ACTIVE_BROWSER',
    customer_id integer NOT NULL DEFAULT 1,
    shared boolean NOT NULL DEFAULT true,
    query varchar(4000)
);
