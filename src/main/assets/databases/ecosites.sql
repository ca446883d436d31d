-- The sample key's database (assets/databases/ecosites), made-up content.
-- Rebuild: rm -f ecosites && sqlite3 ecosites < ecosites.sql
-- Tables and columns follow the ORMLite annotations of core/model and the DAOs' queries.
-- Top-level features have group_id -1, top-level entities parent_id -1.
-- feature_type: 1 multistate, 2 numeric, 3 grouping. entity_type: 0 entity, 2 grouping.
-- Normal scores: 1 common, 2 rare, 4 uncertain, 8 common by misinterpretation,
-- 16 rare by misinterpretation. Numeric scores: 1 scored, 4 uncertain, 8 by misinterpretation.
-- Dependency scores: 1 negative, 2 positive. A scoping row names an entity outside the feature's
-- scope.

PRAGMA user_version = 1;

CREATE TABLE entity (
    _id INTEGER PRIMARY KEY,
    name TEXT,
    other_name TEXT,
    entity_type INTEGER,
    parent_id INTEGER,
    has_fact_sheet INTEGER,
    fact_sheet_path TEXT,
    has_images INTEGER,
    has_thumbnail INTEGER,
    thumbnail_path TEXT
);

CREATE TABLE feature (
    _id INTEGER PRIMARY KEY,
    name TEXT,
    list_name TEXT,
    feature_type INTEGER,
    group_id INTEGER,
    units TEXT,
    include_in_best INTEGER,
    has_fact_sheet INTEGER,
    fact_sheet_path TEXT,
    has_images INTEGER,
    has_thumbnail INTEGER,
    thumbnail_path TEXT
);

CREATE TABLE state (
    _id INTEGER PRIMARY KEY,
    feature_id INTEGER,
    name TEXT,
    has_fact_sheet INTEGER,
    fact_sheet_path TEXT,
    has_images INTEGER,
    has_thumbnail INTEGER,
    thumbnail_path TEXT
);

CREATE TABLE normal_score (
    _id INTEGER PRIMARY KEY,
    feature_id INTEGER,
    state_id INTEGER,
    entity_id INTEGER,
    value INTEGER
);

CREATE TABLE numeric_score (
    _id INTEGER PRIMARY KEY,
    feature_id INTEGER,
    entity_id INTEGER,
    value INTEGER,
    outside_min REAL,
    normal_min REAL,
    normal_max REAL,
    outside_max REAL
);

CREATE TABLE dependency_score (
    _id INTEGER PRIMARY KEY,
    state_id INTEGER,
    feature_id INTEGER,
    value INTEGER
);

CREATE TABLE scoping_score (
    _id INTEGER PRIMARY KEY,
    feature_id INTEGER,
    entity_id INTEGER
);

CREATE TABLE search_index (
    _id INTEGER PRIMARY KEY,
    word TEXT
);

CREATE TABLE entity_image (
    _id INTEGER PRIMARY KEY,
    entity_id INTEGER,
    filename TEXT,
    title TEXT,
    caption TEXT,
    display_order INTEGER
);

CREATE TABLE feature_image (
    _id INTEGER PRIMARY KEY,
    feature_id INTEGER,
    filename TEXT,
    title TEXT,
    caption TEXT,
    display_order INTEGER
);

CREATE TABLE state_image (
    _id INTEGER PRIMARY KEY,
    state_id INTEGER,
    filename TEXT,
    title TEXT,
    caption TEXT,
    display_order INTEGER
);

-- Entities: a grouping entity (1) with two children, and three top-level entities.
INSERT INTO entity VALUES (1, 'Acer group', NULL, 2, -1, 0, NULL, 0, 0, NULL);
INSERT INTO entity VALUES (2, 'Acer alpha', 'Red leaf maple', 0, 1, 1, 'entities/acer_alpha.html', 1, 1, 'acer_alpha_2.png');
INSERT INTO entity VALUES (3, 'Acer beta', 'Sugar leaf maple', 0, 1, 0, NULL, 1, 0, NULL);
INSERT INTO entity VALUES (4, 'Quercus gamma', 'Grey oak', 0, -1, 1, 'entities/quercus_gamma.html', 0, 0, NULL);
INSERT INTO entity VALUES (5, 'Betula delta', 'White birch', 0, -1, 0, NULL, 0, 0, NULL);
INSERT INTO entity VALUES (6, 'Pinus epsilon var. minor', 'Needle pine', 0, -1, 1, 'entities/pinus_epsilon.html', 1, 1, 'pinus_epsilon_1.png');

-- Features: a grouping feature (1) holding two features, two top-level multistate features, a
-- feature shown only through a positive dependency (5) and a scoped feature (6).
INSERT INTO feature VALUES (1, 'Leaf', NULL, 3, -1, NULL, 0, 0, NULL, 0, 0, NULL);
INSERT INTO feature VALUES (2, 'Leaf shape', NULL, 1, 1, NULL, 1, 1, 'features/leaf_shape.html', 1, 1, 'leaf_shape_1.png');
INSERT INTO feature VALUES (3, 'Leaf length', NULL, 2, 1, 'cm', 1, 0, NULL, 0, 0, NULL);
INSERT INTO feature VALUES (4, 'Bark colour', NULL, 1, -1, NULL, 1, 0, NULL, 0, 0, NULL);
INSERT INTO feature VALUES (5, 'Lobe count', 'Leaf lobes', 1, -1, NULL, 1, 0, NULL, 0, 0, NULL);
INSERT INTO feature VALUES (6, 'Cone shape', NULL, 1, -1, NULL, 1, 0, NULL, 0, 0, NULL);

INSERT INTO state VALUES (1, 2, 'lobed', 1, 'states/lobed.html', 1, 1, 'lobed_1.png');
INSERT INTO state VALUES (2, 2, 'needle-like', 0, NULL, 0, 0, NULL);
INSERT INTO state VALUES (3, 2, 'oval', 0, NULL, 0, 0, NULL);
INSERT INTO state VALUES (4, 4, 'grey', 0, NULL, 0, 0, NULL);
INSERT INTO state VALUES (5, 4, 'white', 0, NULL, 0, 0, NULL);
INSERT INTO state VALUES (6, 4, 'red-brown', 0, NULL, 0, 0, NULL);
INSERT INTO state VALUES (7, 5, '3 to 5 lobes', 0, NULL, 0, 0, NULL);
INSERT INTO state VALUES (8, 5, 'more than 5 lobes', 0, NULL, 0, 0, NULL);
INSERT INTO state VALUES (9, 6, 'ovoid', 0, NULL, 0, 0, NULL);
INSERT INTO state VALUES (10, 6, 'cylindric', 0, NULL, 0, 0, NULL);

-- Leaf shape
INSERT INTO normal_score VALUES (1, 2, 1, 2, 1);
INSERT INTO normal_score VALUES (2, 2, 1, 3, 1);
INSERT INTO normal_score VALUES (3, 2, 3, 3, 4);
INSERT INTO normal_score VALUES (4, 2, 1, 4, 2);
INSERT INTO normal_score VALUES (5, 2, 3, 4, 8);
INSERT INTO normal_score VALUES (6, 2, 3, 5, 1);
INSERT INTO normal_score VALUES (7, 2, 2, 6, 1);
-- Bark colour
INSERT INTO normal_score VALUES (8, 4, 6, 2, 1);
INSERT INTO normal_score VALUES (9, 4, 4, 2, 2);
INSERT INTO normal_score VALUES (10, 4, 4, 3, 1);
INSERT INTO normal_score VALUES (11, 4, 4, 4, 1);
INSERT INTO normal_score VALUES (12, 4, 5, 5, 1);
INSERT INTO normal_score VALUES (13, 4, 4, 5, 16);
INSERT INTO normal_score VALUES (14, 4, 6, 6, 1);
INSERT INTO normal_score VALUES (15, 4, 4, 6, 4);
-- Lobe count
INSERT INTO normal_score VALUES (16, 5, 7, 2, 1);
INSERT INTO normal_score VALUES (17, 5, 7, 3, 1);
INSERT INTO normal_score VALUES (18, 5, 8, 4, 1);
-- Cone shape
INSERT INTO normal_score VALUES (19, 6, 10, 6, 1);

-- Leaf length in cm: outside min, normal min, normal max, outside max.
INSERT INTO numeric_score VALUES (1, 3, 2, 1, 5, 6, 10, 12);
INSERT INTO numeric_score VALUES (2, 3, 3, 1, 8, 9, 13, 15);
INSERT INTO numeric_score VALUES (3, 3, 4, 1, 10, 12, 18, 22);
INSERT INTO numeric_score VALUES (4, 3, 5, 8, 4, 5, 8, 10);
INSERT INTO numeric_score VALUES (5, 3, 6, 4, 6, 8, 12, 14);

-- Lobe count is shown once 'lobed' is selected.
INSERT INTO dependency_score VALUES (1, 1, 5, 2);

-- Cone shape is out of scope for the broad-leaved entities.
INSERT INTO scoping_score VALUES (1, 6, 2);
INSERT INTO scoping_score VALUES (2, 6, 3);
INSERT INTO scoping_score VALUES (3, 6, 4);
INSERT INTO scoping_score VALUES (4, 6, 5);

INSERT INTO search_index VALUES (1, 'acer');
INSERT INTO search_index VALUES (2, 'maple');
INSERT INTO search_index VALUES (3, 'oak');
INSERT INTO search_index VALUES (4, 'birch');
INSERT INTO search_index VALUES (5, 'pine');

INSERT INTO entity_image VALUES (1, 2, 'acer_alpha_1.png', 'Acer alpha', 'Acer alpha, <i>leaves</i>', 1);
INSERT INTO entity_image VALUES (2, 2, 'acer_alpha_2.png', 'Acer alpha', 'Acer alpha, bark', 2);
INSERT INTO entity_image VALUES (3, 6, 'pinus_epsilon_1.png', 'Pinus epsilon', 'Pinus epsilon, cones', 1);
INSERT INTO entity_image VALUES (4, 3, 'acer_beta_1.png', 'Acer beta', 'Acer beta, leaf', 1);
INSERT INTO feature_image VALUES (1, 2, 'leaf_shape_1.png', 'Leaf shape', 'Leaf shapes side by side', 1);
INSERT INTO state_image VALUES (1, 1, 'lobed_1.png', 'Lobed', 'A lobed leaf', 1);
