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
CREATE SEQUENCE IF NOT EXISTS opr_event_sync_buffer_seq;
CREATE TABLE IF NOT EXISTS opr_event_sync_buffer (
    id bigint PRIMARY KEY,
    connected_server_id varchar(36),
    core_id varchar(255),
    dns_name varchar(255),
    forwarding_type varchar(32),
    identifier varchar(255),
    seq_number bigint,
    time_created timestamp,
    sync_object bytea
);
CREATE INDEX IF NOT EXISTS opr_event_sync_buffer_identifier ON opr_event_sync_buffer (identifier);
CREATE TABLE IF NOT EXISTS kpi_over_time_sample (
    id integer PRIMARY KEY,
    ci_id varchar(255),
    kpi_type integer,
    kpi_status integer,
    sample_time bigint
);
CREATE INDEX IF NOT EXISTS kpi_over_time_sample_ci ON kpi_over_time_sample (ci_id);
