/* Part of the server replacement (see StubServer): every group of paths it answers. */
package net.pelrolix.stubserver;

class Modules {

	static void register(StubServer server) {
		ManageApi.register(server);
		FilesApi.register(server);
		EducationApi.register(server);
		ContentsApi.register(server);
		BeaconApi.register(server);
		UserApi.register(server);
		ReportApi.register(server);
		PayApi.register(server);
		MyPageApi.register(server);
		MissionApi.register(server);
		TreasureApi.register(server);
		S3Api.register(server);
		MapApi.register(server);
	}
}
